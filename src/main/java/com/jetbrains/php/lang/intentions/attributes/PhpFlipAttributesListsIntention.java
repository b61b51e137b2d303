/*
 * Swaps the attribute list at the caret with the next attribute list, ignoring whitespace, so #[A]
 * #[B] with the caret in A becomes #[B] #[A]. The list under the caret is found with the merge
 * intention's shared lookup. The option appears only when the following non-whitespace sibling is
 * itself an attribute list.
 */
package com.jetbrains.php.lang.intentions.attributes;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;

import org.jetbrains.annotations.NotNull;

public class PhpFlipAttributesListsIntention extends PsiElementBaseIntentionAction {
  @NotNull
  @Override
  public @IntentionFamilyName String getFamilyName() {
    return PhpBundle.message("intention.family.name.flip.attributes.lists");
  }

  @Override
  public @IntentionName @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement psiElement) throws IncorrectOperationException {
    PhpAttributesList attributeList = PhpMergeAttributeListsIntention.getAttributeList(psiElement);
    PsiElement next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(attributeList, true);
    if (attributeList == null || next == null) {
      return;
    }
    // The next list is added before the current one, and only then is its old occurrence deleted,
    // which leaves the two lists in reverse order.
    attributeList.getParent().addBefore(next, attributeList);
    next.delete();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement psiElement) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(psiElement)) {
      return false;
    }
    PhpAttributesList attributeList = PhpMergeAttributeListsIntention.getAttributeList(psiElement);
    // A following sibling of any other kind, or none at all, hides the intention.
    return attributeList != null && PhpPsiUtil.getNextSiblingIgnoreWhitespace(attributeList, true) instanceof PhpAttributesList;
  }
}
