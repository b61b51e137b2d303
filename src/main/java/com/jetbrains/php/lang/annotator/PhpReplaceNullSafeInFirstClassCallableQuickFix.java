/*
 * Offered on a null-safe `?->` operator token inside a member reference. It rewrites the whole
 * member chain as an explicit null check. `isAvailable` allows the fix only when the project
 * supports the coalesce operator feature, the token's parent is a member reference with a
 * receiver, and that receiver cannot have side effects. `invoke` saves the receiver's text,
 * deletes the null-safe operators going outward, and climbs to the outermost member reference. It
 * then swaps that reference for the ternary `receiver != null ? chain : null`.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpBaseMemberReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceNullSafeInFirstClassCallableQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements PriorityAction {
  public PhpReplaceNullSafeInFirstClassCallableQuickFix(@NotNull PsiElement nullSafeOrator) {
    super(nullSafeOrator);
  }

  @NotNull
  @Override
  public String getText() {
    // The menu text is the same as the family name, so each instance shows one label.
    return getFamilyName();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // This overload receives no editor, so it hands a null editor to the three-argument `invoke`.
    invoke(project, null, file);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("replace.with.coalesce.operator");
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @Nullable Editor editor,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    if (!PhpLanguageFeature.COALESCE_OPERATOR.isSupported(project)) {
      return false;
    }
    // The start element is the null-safe operator token, so its parent is the member reference
    // that owns it.
    PhpBaseMemberReference memberReference = ObjectUtils.tryCast(startElement.getParent(), PhpBaseMemberReference.class);
    if (memberReference == null) {
      return false;
    }
    PhpExpression classReference = memberReference.getClassReference();
    if (classReference == null) {
      return false;
    }
    // The receiver's text appears twice in the result, once in the condition and once in the
    // chain, so it runs twice; receivers that may have side effects are refused.
    return !PhpSideEffectDetector.canContainSideEffect(classReference);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    PhpBaseMemberReference memberReference = ObjectUtils.tryCast(startElement.getParent(), PhpBaseMemberReference.class);
    if (memberReference == null) {
      return;
    }

    PhpExpression classReference = memberReference.getClassReference();
    if (classReference == null) {
      return;
    }

    // The text is read before any deletion, so the condition repeats the receiver as it was
    // written.
    String classReferenceText = classReference.getText();

    removeNullSafeOperators(memberReference);

    PhpBaseMemberReference topmostMemberReference = memberReference;
    // The climb makes the ternary wrap the whole chain. For `$a?->b->c(...)`, starting at `b`, the
    // outermost reference is the `c` call, and the result is `$a != null ? $a->b->c(...) : null`.
    while (topmostMemberReference.getParent() instanceof PhpBaseMemberReference) {
      topmostMemberReference = (PhpBaseMemberReference)topmostMemberReference.getParent();
    }
    String newExpressionText = String.format("%s != null ? %s : null",
                                             classReferenceText,
                                             topmostMemberReference.getText());
    TernaryExpression newExpression = PhpPsiElementFactory.createFromText(project, TernaryExpression.class, newExpressionText);
    // The factory must parse the formatted text as a ternary for the replacement to work.
    assert newExpression != null;
    topmostMemberReference.replace(newExpression);
  }

  @NotNull
  @Override
  public Priority getPriority() {
    // HIGH priority ranks this fix above normal-priority actions in the list.
    return Priority.HIGH;
  }

  /**
   * Walks outward from the given reference and deletes its null-safe operator, then the one on
   * each enclosing reference. The next reference is the operator's parent, read before `delete`
   * detaches the token. The walk stops at the first reference without a null-safe operator, or
   * when the parent is not a member reference.
   */
  private static void removeNullSafeOperators(@NotNull PhpBaseMemberReference memberReference) {
    PhpBaseMemberReference current = memberReference;
    while (current != null) {
      PsiElement nullSafeOperator = PhpAnnotatorVisitor.getNullSafeOperator(current);
      if (nullSafeOperator == null) {
        break;
      }
      current = ObjectUtils.tryCast(nullSafeOperator.getParent(), PhpBaseMemberReference.class);
      nullSafeOperator.delete();
    }
  }
}
