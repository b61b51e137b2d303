/*
 * Reports static calls to the backed-enum methods from and tryFrom whose first argument matches
 * none of the enum's case backing values. The visitor first confirms that the call resolves only
 * to the IntBackedEnum or StringBackedEnum methods and that every candidate class is a backed
 * enum. It then collects the backing-value descriptors of all cases and registers the argument
 * when each descriptor reports NOT_MATCHING. The quick fixes offered are: replace the tryFrom call
 * with null, add a case holding the argument's value, or replace the argument with one of the
 * existing backing values.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysNullInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEnumCase;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Performs static analysis of {@code from} and {@code tryFrom} method calls on backed enums and checks if the passed argument
 * is present among the existing backing values.
 */
public class PhpCaseWithValueNotFoundInEnumInspection extends PhpInspection {
  /**
   * Used both to resolve the call and to choose the severity and the null-replacement fix.
   */
  private static final String TRY_FROM_METHOD_NAME = "tryFrom";

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Only static calls are checked, and a call without a first argument is skipped.
        if (reference.isStatic()) {
          final PsiElement argument = reference.getParameter(0);
          if (argument == null) return;
          PhpExpression classReference = reference.getClassReference();
          // The qualifier must be a plain class reference, and the method must resolve to from or
          // tryFrom.
          if (classReference instanceof ClassReference && resolvedToEnumFromMethod(reference)) {
            final Collection<PhpClass> classes = ((ClassReference)classReference).multiResolveStrict(PhpClass.class);
            // A single candidate that is not an enum, or has an empty backed type, abandons the
            // check for the whole call.
            if (ContainerUtil.exists(classes, e -> !e.isEnum() || e.getBackedEnumType().isEmpty())) return;
            final Collection<PhpEnumCase.PhpDefaultValueDescriptor> descriptors = getDefaultValueDescriptors(classes);
            // Any descriptor returning a result other than NOT_MATCHING suppresses the problem.
            if (ContainerUtil.and(descriptors, e -> e.match(argument) == PhpEnumCase.MatchResult.NOT_MATCHING)) {
              // tryFrom calls get only a weak warning, while from calls use the generic
              // error-or-warning severity.
              holder.registerProblem(argument, PhpBundle.message("inspection.message.not.valid.backing.value.for.enum", argument.getText()),
                                     isTryFrom(reference) ? ProblemHighlightType.WEAK_WARNING : ProblemHighlightType.GENERIC_ERROR_OR_WARNING, getFixes(classes, argument, descriptors, reference));
            }
          }
        }
      }

      // Fixes are collected in this order: the null replacement, then the add-case fix, then one
      // replacement per known backing value.
      private LocalQuickFix @NotNull [] getFixes(Collection<PhpClass> classes,
                                                 PsiElement argument,
                                                 Collection<PhpEnumCase.PhpDefaultValueDescriptor> descriptors,
                                                 @NotNull final MethodReference methodReference) {
        final Collection<LocalQuickFix> fixes = new ArrayList<>();
        if (isTryFrom(methodReference)) {
          // getFix may return nothing, so the result is added only when it is non-null.
          ContainerUtil.addIfNotNull(fixes, PhpExpressionAlwaysNullInspection
            .getFix(methodReference, PhpBundle.message("php.replace.try.from.with.null.quick.fix.family.name")));
        }
        // Adding a case needs a single target class and runs outside a write action, so it is
        // offered only on the fly and only when exactly one class was resolved.
        if (isOnTheFly) {
          PhpClass phpClass = ContainerUtil.getOnlyItem(classes);
          if (phpClass != null) fixes.add(new PhpAddCaseWithValueQuickFix(ContainerUtil.getOnlyItem(classes), argument));
        }
        // Each descriptor yields its own fix, labelled with its value text.
        for (final PhpEnumCase.PhpDefaultValueDescriptor d : descriptors) {
          fixes.add(new PhpReplaceExpressionQuickFix(argument, d.getValue()));
        }
        return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
      }
    };
  }

  private boolean isTryFrom(@NotNull final MethodReference methodReference) {
    return PhpLangUtil.equalsMethodNames(methodReference.getName(), TRY_FROM_METHOD_NAME);
  }

  @NotNull
  public static Collection<PhpEnumCase.PhpDefaultValueDescriptor> getDefaultValueDescriptors(Collection<PhpClass> classes) {
    // Flattens the cases of all candidate classes, drops cases without a descriptor, and collects
    // the rest into a Set.
    return StreamEx.of(classes).flatMap(e -> e.getEnumCases().stream())
                   .map(PhpEnumCase::getDefaultValueDescriptor).nonNull().collect(Collectors.toSet());
  }

  /**
   * True when every resolved target is a from method, or every resolved target is a tryFrom
   * method.
   */
  private static boolean resolvedToEnumFromMethod(MethodReference reference) {
    final Collection<Method> resolvedMethod = reference.multiResolveStrict(Method.class);
    return resolvedToBackedEnumMethod(resolvedMethod, "from") ||
           resolvedToBackedEnumMethod(resolvedMethod, TRY_FROM_METHOD_NAME);
  }

  private static boolean resolvedToBackedEnumMethod(Collection<Method> resolvedMethod, final String name) {
    // An unresolved call gives false; otherwise each target's FQN must equal a string such as
    // "\IntBackedEnum.from" or "\StringBackedEnum.tryFrom".
    return !resolvedMethod.isEmpty()
           && ContainerUtil.and(resolvedMethod,
                                m -> (("\\IntBackedEnum." + name).equals(m.getFQN()) || (("\\StringBackedEnum." + name).equals(m.getFQN()))));
  }

  /**
   * Bound to the flagged argument, and holds the text of an existing backing value.
   */
  private static class PhpReplaceExpressionQuickFix extends LocalQuickFixOnPsiElement {
    private final String myValue;

    private PhpReplaceExpressionQuickFix(PsiElement argument, @NotNull String value) {
      super(argument);
      myValue = value;
    }

    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("intention.family.name.replace.with", myValue);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement argument,
                       @NotNull PsiElement endElement) {
      // Parses the stored value text as a PHP expression and swaps it in for the argument element.
      argument.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, myValue));
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return getText();
    }
  }

  /**
   * Anchored on the enum class rather than the argument, so the argument's text is captured when
   * the fix is built.
   */
  private static class PhpAddCaseWithValueQuickFix extends LocalQuickFixOnPsiElement {
    @NlsSafe
    private final String myArgumentText;

    private PhpAddCaseWithValueQuickFix(PhpClass phpClass, final PsiElement argument) {
      super(phpClass);
      myArgumentText = argument.getText();
    }

    @NotNull
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.add.enum.case.with.value", myArgumentText);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement phpClass,
                       @NotNull PsiElement endElement) {
      // The start element is the class given to the constructor, hence the cast.
      insertEnumCase(myArgumentText, project, (PhpClass)phpClass);
    }

    private static void insertEnumCase(@NlsSafe final String argumentText,
                                       @NotNull final Project project,
                                       PhpClass phpClass) {
      // Builds a case with an empty name and the argument text as its value, then inserts it as a
      // class member inside a write action of its own.
      final PsiElement insertedElement = WriteAction.compute(
        () -> PhpCodeEditUtil.insertClassMember(phpClass, PhpPsiElementFactory.createEnumCase(project, "", argumentText)));
      // Navigation targets the case's assignment token, leaving the caret beside the blank name;
      // it falls back to the inserted element if no such token exists.
      final PsiElement opAsgn = PhpPsiUtil.getChildOfType(insertedElement, PhpTokenTypes.opASGN);
      PhpCodeUtil.openRelatedFile(project, ObjectUtils.notNull(opAsgn, insertedElement));
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return getText();
    }

    @Override
    public boolean startInWriteAction() {
      // Returning false lets insertEnumCase wrap only the PSI edit in WriteAction.compute and open
      // the file after the write has finished.
      return false;
    }
  }
}
