/*
 * Offers quick fixes that add an inheritance clause so one PHP class or interface becomes a
 * subtype of another. getFix picks a variant from the kinds of the two classes. Each variant
 * stores only the two FQNs. applyFix resolves the subclass again by FQN and then calls the
 * variant's doApply inside a write action. Each subclass supplies its clause-adding call and the
 * keyword shown in the fix name.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.extract.extractInterface.PhpExtractInterfaceProcessor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpSetInheritanceBetweenClassesQuickFixBase implements LocalQuickFix {
  /**
   * Both names are kept as strings, not PSI elements, so the subclass is looked up afresh each
   * time the fix is applied.
   */
  @NotNull private final String mySubClassFqn;
  @NotNull private final String myBaseClassFqn;

  protected PhpSetInheritanceBetweenClassesQuickFixBase(@NotNull String subClassFqn, @NotNull String baseClassFqn) {
    mySubClassFqn = subClassFqn;
    myBaseClassFqn = baseClassFqn;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // The name belongs to this fix instance: it joins the short forms of both FQNs with the
    // variant's keyword between them.
    return PhpBundle.message("quickfix.set.inheritance.between.classes",
                             PhpLangUtil.toShortName(mySubClassFqn),
                             inheritanceModifierPresentation(),
                             PhpLangUtil.toShortName(myBaseClassFqn));
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PhpIndex index = PhpIndex.getInstance(project);
    // getOnlyItem gives null unless the FQN resolves to exactly one class, so a missing or
    // duplicated definition makes the fix do nothing.
    final PhpClass subClass = ContainerUtil.getOnlyItem(index.getAnyByFQN(mySubClassFqn));

    // The read-only check may ask the user to make the file writable, so it runs before the write
    // action is opened.
    if (subClass == null || !CommonRefactoringUtil.checkReadOnlyStatus(subClass)) return;
    WriteAction.run(() -> doApply(subClass, myBaseClassFqn));
  }

  @Override
  public boolean startInWriteAction() {
    // False because applyFix opens its own write action, and only after the read-only check has
    // passed.
    return false;
  }

  /**
   * Runs inside a write action, with a subclass that has been resolved and found writable.
   */
  protected abstract void doApply(@NotNull PhpClass subClass, @NotNull String baseClassFqn);

  @NotNull
  protected abstract String inheritanceModifierPresentation();

  @Nullable
  static LocalQuickFix getFix(@NotNull final PhpClass argumentClass, @NotNull final PhpClass declaredParameterClass) {
    // PHP traits cannot appear in an extends or implements clause, so no fix is offered.
    if (declaredParameterClass.isTrait()) {
      return null;
    }
    else if (declaredParameterClass.isInterface()) {
      // An interface argument extends the declared interface, while a class argument implements
      // it.
      return argumentClass.isInterface()
             ? new PhpMakeInterfaceExtendsInterfaceQuickFix(argumentClass.getFQN(), declaredParameterClass.getFQN())
             : new PhpMakeClassImplementInterfaceQuickFix(argumentClass.getFQN(), declaredParameterClass.getFQN());
    }
    else if (!argumentClass.isInterface() &&
             argumentClass.getSuperFQN() == null &&
             !declaredParameterClass.isFinal()) {
      // A class gets an extends clause only if it has no superclass yet, since PHP allows just
      // one, and the declared class is not final.
      return new PhpMakeClassExtendsClassQuickFix(argumentClass.getFQN(), declaredParameterClass.getFQN());
    }
    else {
      // Reached for an interface argument against a class parameter, an argument that already
      // extends a class, or a final declared class.
      return null;
    }
  }

  private static class PhpMakeInterfaceExtendsInterfaceQuickFix extends PhpSetInheritanceBetweenClassesQuickFixBase {
    protected PhpMakeInterfaceExtendsInterfaceQuickFix(@NotNull String subClassFqn, @NotNull String baseClassFqn) {
      super(subClassFqn, baseClassFqn);
    }

    @Override
    protected void doApply(@NotNull PhpClass subClass, @NotNull String baseClassFqn) {
      PhpExtractInterfaceProcessor.addImplementClause(subClass.getProject(), subClass, baseClassFqn);
    }

    @NotNull
    @Override
    protected String inheritanceModifierPresentation() {
      return "extends";
    }
  }

  private static class PhpMakeClassExtendsClassQuickFix extends PhpSetInheritanceBetweenClassesQuickFixBase {
    protected PhpMakeClassExtendsClassQuickFix(@NotNull String subClassFqn, @NotNull String baseClassFqn) {
      super(subClassFqn, baseClassFqn);
    }

    @Override
    protected void doApply(@NotNull PhpClass subClass, @NotNull String baseClassFqn) {
      PhpLangUtil.addExtendsClause(subClass, baseClassFqn);
    }

    @NotNull
    @Override
    protected String inheritanceModifierPresentation() {
      return "extends";
    }
  }

  /**
   * Reuses the parent's addImplementClause call and changes only the keyword shown in the fix
   * name.
   */
  private static class PhpMakeClassImplementInterfaceQuickFix extends PhpMakeInterfaceExtendsInterfaceQuickFix {
    protected PhpMakeClassImplementInterfaceQuickFix(@NotNull String subClassFqn, @NotNull String baseClassFqn) {
      super(subClassFqn, baseClassFqn);
    }

    @NotNull
    @Override
    protected String inheritanceModifierPresentation() {
      return "implements";
    }
  }
}
