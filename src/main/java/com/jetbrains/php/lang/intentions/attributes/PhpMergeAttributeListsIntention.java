/*
 * Merges the attribute list at the caret with the attribute list that follows it, so #[A] #[B, C]
 * becomes #[A, B, C]. Each attribute of the second list is appended to the first behind a comma,
 * and the second list is deleted afterwards. The static lookup for the enclosing list is shared
 * with the flip intention.
 */
package com.jetbrains.php.lang.intentions.attributes;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMergeAttributeListsIntention extends PsiElementBaseIntentionAction {
  @NotNull
  @Override
  public @IntentionFamilyName String getFamilyName() {
    return PhpBundle.message("intention.family.name.merge.with.following.attribute.list");
  }

  @Override
  public @IntentionName @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement psiElement) throws IncorrectOperationException {
    PhpAttributesList firstList = getAttributeList(psiElement);
    PhpAttributesList secondList =
      ObjectUtils.tryCast(PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstList, true), PhpAttributesList.class);
    if (firstList == null || secondList == null) {
      return;
    }
    // The previous non-whitespace sibling of the list's last child is the insertion anchor; for
    // #[A] it is A, and for #[A,] it is the trailing comma.
    PsiElement lastInFirstList = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(firstList.getLastChild(), true);
    PsiElement toAdd = lastInFirstList;
    for (PhpAttribute attribute : secondList.getAttributes()) {
      // A comma is inserted only when the insertion point is not already a comma, so the trailing
      // comma in #[A,] is reused rather than doubled.
      if (!PhpPsiUtil.isOfType(toAdd, PhpTokenTypes.opCOMMA)) {
        toAdd = firstList.addAfter(PhpPsiElementFactory.createComma(project), toAdd);
      }
      // toAdd moves to each newly added element, which keeps the attributes in order: for #[A]
      // #[B, C] the steps add a comma then B, then a comma then C.
      toAdd = firstList.addAfter(attribute, toAdd);
    }
    secondList.delete();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement psiElement) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(psiElement)) {
      return false;
    }
    PhpAttributesList attributeList = getAttributeList(psiElement);
    // Empty lists on either side are rejected, so the first list has an attribute to anchor on and
    // the second has at least one to move.
    if (attributeList == null || attributeList.getAttributes().isEmpty()) {
      return false;
    }
    PsiElement nextWhitespaceSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(attributeList, true);
    return nextWhitespaceSibling instanceof PhpAttributesList && !((PhpAttributesList)nextWhitespaceSibling).getAttributes().isEmpty();
  }

  @Nullable
  public static PhpAttributesList getAttributeList(@NotNull PsiElement psiElement) {
    // This is public so the flip intention can share it. It checks the caret element itself first,
    // then climbs through ancestors toward the list.
    return PhpPsiUtil.getParentByCondition(psiElement, false, PhpAttributesList.class::isInstance, Statement.INSTANCEOF);
  }
}
