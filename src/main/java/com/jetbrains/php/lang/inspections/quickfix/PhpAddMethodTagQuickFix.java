/*
 * Documents a called but undeclared method by adding a "@method" tag to the doc comment of the
 * class that the enclosing member reference resolves to. applyFix first checks that a member
 * reference encloses the problem element and that the target class passes validation, and only
 * then runs the base class insertion inside its own write action. The base class calls getOwner,
 * getDocComment and getTag in turn, and each of them resolves the class again from the same
 * element. If the class has no doc comment, an empty one is created just above it before the tag
 * is inserted.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethodTag;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAddMethodTagQuickFix extends PhpAddTagBaseQuickFix<PhpClass> implements LowPriorityAction {
  /**
   * Shared singleton; the class holds no state, so one instance serves every problem.
   */
  public static final PhpAddMethodTagQuickFix INSTANCE = new PhpAddMethodTagQuickFix();

  private PhpAddMethodTagQuickFix() {
  }

  @Override
  @NotNull
  protected String getTagName() {
    return "@method";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    MemberReference memberReference = PhpPsiUtil.getParentByCondition(element, MemberReference.INSTANCEOF);
    if (memberReference == null) return;
    // Validation runs outside any write action, which is why startInWriteAction returns false.
    if (PhpAddMethodDeclarationQuickFix.findClassWithValidation(project, element, memberReference) == null) {
      return;
    }
    WriteAction.run(() -> super.applyFix(project, descriptor));
  }

  @NotNull
  @Override
  public PhpClass getOwner(@NotNull PsiElement element) {
    PhpClass pc = findClass(element);
    // The assert relies on applyFix having already checked that the class resolves.
    assert pc != null;
    return pc;
  }

  @NotNull
  @Override
  protected PhpDocComment getDocComment(@NotNull PsiElement element) {
    PhpClass phpClass = findClass(element);
    assert phpClass != null;
    PhpDocComment docComment = phpClass.getDocComment();
    if (docComment == null) {
      docComment = PhpPsiElementFactory.createPhpPsiFromText(element.getProject(), PhpDocComment.class, "/**" + "\n" + " */");
      docComment = (PhpDocComment)phpClass.getParent().addBefore(docComment, phpClass);
    }
    return docComment;
  }

  @Nullable
  private static PhpClass findClass(@NotNull PsiElement element) {
    MemberReference memberReference = PhpPsiUtil.getParentByCondition(element, MemberReference.INSTANCEOF);
    return PhpQuickFixBase.resolveClass(memberReference, false);
  }

  @NotNull
  @Override
  public PsiElement getTag(@NotNull Project project, @NotNull PhpClass phpClass, @NotNull PsiElement element) {
    StringBuilder builder = new StringBuilder();
    builder.append("/**\n * @method ");
    MemberReference memberReference = PhpPsiUtil.getParentByCondition(element, MemberReference.INSTANCEOF);
    assert memberReference != null;
    if (memberReference.getReferenceType().isStatic()) {
      builder.append("static ");
    }
    // The problem element's own text becomes the method name in the tag.
    builder.append(element.getText());

    // Parameter information is derived from the reference's call arguments, then rendered relative
    // to the target class.
    Collection<PhpParameterInfo> infos = PhpAddMethodDeclarationQuickFix.getParametersInfos(memberReference);
    builder.append(PhpAddMethodDeclarationQuickFix.makeParameterList(project, infos, phpClass, true, true));
    builder.append("\n */");
    PhpPsiElement tag = PhpPsiElementFactory.createPhpPsiFromText(project, PhpDocMethodTag.class, builder.toString());
    assert tag != null;
    return tag;
  }

  @Override
  public boolean startInWriteAction() {
    // False because applyFix opens a write action only for the PSI changes, after validation.
    return false;
  }
}
