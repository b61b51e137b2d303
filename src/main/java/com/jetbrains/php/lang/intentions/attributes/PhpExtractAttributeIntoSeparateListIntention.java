/*
 * Moves the attribute under the caret out of a multi-attribute list into a new list of its own,
 * placed right after the original, so #[A, B] with the caret on B becomes #[A] #[B]. Both
 * availability and invocation find the attribute by walking up from the caret. The offer appears
 * only when the enclosing list holds more than one attribute, so the original list keeps at least
 * one.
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
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractAttributeIntoSeparateListIntention extends PsiElementBaseIntentionAction {
  @NotNull
  @Override
  public @IntentionFamilyName String getFamilyName() {
    return PhpBundle.message("intention.family.name.extract.attribute.into.separate.list");
  }

  @Override
  public @IntentionName @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement psiElement) throws IncorrectOperationException {
    PsiElement attribute = getAttribute(psiElement);
    if (attribute == null) {
      return;
    }
    PsiElement list = attribute.getParent();
    // The new list is built from the attribute's text before anything is removed, then inserted as
    // the next sibling of the original list within the same parent.
    PhpAttributesList newList = PhpPsiElementFactory.createAttributesList(project, attribute.getText());
    list.getParent().addAfter(newList, list);
    // Only after the new list is in place is the attribute taken out of its old list, with the
    // comma token type passed as the delimiter that goes along with it.
    PhpCodeEditUtil.removeStatementWithDelivery(attribute, PhpTokenTypes.opCOMMA);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement psiElement) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(psiElement)) {
      return false;
    }
    PhpAttribute attribute = getAttribute(psiElement);
    return attribute != null && ((PhpAttributesList)attribute.getParent()).getAttributes().size() > 1;
  }

  @Nullable
  private static PhpAttribute getAttribute(@NotNull PsiElement psiElement) {
    // Starts at the caret element itself and climbs toward a PhpAttribute, with
    // Statement.INSTANCEOF passed as the second condition that bounds the climb.
    return PhpPsiUtil.getParentByCondition(psiElement, false, PhpAttribute.class::isInstance, Statement.INSTANCEOF);
  }

  @Nullable
  private static PhpAttributesList getAttributeList(@NotNull PsiElement psiElement) {
    // Uses the same climb as getAttribute but targets the enclosing list rather than the
    // attribute.
    return PhpPsiUtil.getParentByCondition(psiElement, false, PhpAttributesList.class::isInstance, Statement.INSTANCEOF);
  }
}
