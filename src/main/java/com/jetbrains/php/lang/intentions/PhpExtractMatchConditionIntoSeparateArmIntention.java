/*
 * Moves the condition under the caret out of a PHP match arm into a new arm of its own that gets a
 * copy of the same body. isAvailable only offers the action when the caret lies between the arm's
 * first and last condition. invoke finds the commas around the caret, picks the condition between
 * them and deletes that condition with one neighbouring comma. It then builds the new arm from the
 * condition and body text and inserts it with insertNewMatchArm. Last, it moves the caret to the
 * new arm.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMatchConditionIntoSeparateArmIntention extends BaseElementAtCaretIntentionAction {
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.split.into.two.separate.match.arms");
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PhpMatchArm matchArm = PhpPsiUtil.getParentByCondition(element, PhpMatchArm.class::isInstance);
    if (matchArm == null || matchArm.getBodyExpression() == null) return false;
    List<@NotNull PhpExpression> conditions = matchArm.getConditions();
    // A normal arm needs two or more conditions, so one is left after the split; an arm that is a
    // PhpDefaultMatchArm qualifies with just one.
    if (conditions.size() > 1 || conditions.size() >= 1 && matchArm instanceof PhpDefaultMatchArm) {
      PhpExpression firstCondition = ContainerUtil.getFirstItem(conditions);
      PhpExpression lastCondition = ContainerUtil.getLastItem(conditions);
      if (firstCondition == null) return false;

      // The range runs from the start of the first condition to the end of the last, commas
      // included, so a caret on the arrow or body does not qualify.
      TextRange conditionsRange = TextRange.create(firstCondition.getTextRange().getStartOffset(), lastCondition.getTextRange().getEndOffset());
      return conditionsRange.contains(element.getTextRange());
    }

    return false;
  }

  /**
   * A comma starting exactly at the caret counts as the right comma, so in "1|, 2" the right comma
   * is that comma and the left search finds nothing; otherwise the nearest sibling comma on the
   * requested side is returned, or null.
   */
  private static @Nullable PsiElement getComma(@NotNull Editor editor, @NotNull PsiElement element, boolean left) {
    if(PhpPsiUtil.isOfType(element, PhpTokenTypes.opCOMMA) && editor.getCaretModel().getOffset() == element.getTextRange().getStartOffset() && !left) {
      return element;
    }

    return left ? PhpPsiUtil.getPrevSiblingByCondition(element, e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOMMA)) :
           PhpPsiUtil.getNextSiblingByCondition(element, e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOMMA));
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PhpMatchArm matchArm = PhpPsiUtil.getParentByCondition(element, PhpMatchArm.class::isInstance);
    // Lifts the caret element to the arm's direct child, so sibling searches walk the arm's
    // conditions and commas.
    element = PhpPsiUtil.getParentByCondition(element, false, e -> e.getParent() == matchArm);

    assert element != null;
    PsiElement leftComma = getComma(editor, element, true);
    PsiElement rightComma = getComma(editor, element, false);
    // With a left comma the condition is the expression after it; otherwise it is the expression
    // before the right comma.
    PhpExpression condition = getConditionBetween(leftComma, rightComma);

    assert matchArm != null && condition != null;
    PhpExpression bodyExpression = matchArm.getBodyExpression();
    assert bodyExpression != null;

    // Only the last condition lacks a right comma, so its preceding comma goes with it: in "1, 2,
    // 3 => x" at 3 this leaves "1, 2". Elsewhere the trailing comma goes: at 2 this leaves "1, 3".
    if (leftComma != null && rightComma == null) {
      matchArm.deleteChildRange(leftComma, condition);
    }
    else {
      matchArm.deleteChildRange(condition, rightComma);
    }
    // The new arm is built from the text of the removed condition and of the unchanged body, e.g.
    // "3 => x".
    PhpMatchArm armToInsert = PhpPsiElementFactory.createMatchArm(project, condition.getText(), bodyExpression.getText());
    PsiElement newArm = insertNewMatchArm(project, matchArm, armToInsert);

    // Pending PSI changes are flushed to the document before the new arm's offset is used to place
    // the caret.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
    editor.getCaretModel().moveToOffset(newArm.getTextRange().getStartOffset());
  }

  private static @NotNull PsiElement insertNewMatchArm(@NotNull Project project, PhpMatchArm matchArm, PhpMatchArm newMatchArm) {
    PsiElement matchExpression = matchArm.getParent();
    // For a default arm the new arm goes after the previous arm, or before the default arm if
    // there is none, so the default stays last.
    if (matchArm instanceof PhpDefaultMatchArm) {
      PsiElement prevArm = PhpPsiUtil.getPrevSiblingByCondition(matchArm, PhpMatchArm.class::isInstance);
      if (prevArm != null) {
        PsiElement anchor = matchExpression.addAfter(PhpPsiElementFactory.createComma(project), prevArm);
        return matchExpression.addAfter(newMatchArm, anchor);
      }
      else {
        PsiElement comma = matchExpression.addBefore(PhpPsiElementFactory.createComma(project), matchArm);
        return matchExpression.addBefore(newMatchArm, comma);
      }
    }
    // For other arms the comma goes right after the arm and the new arm after that comma, giving
    // "arm, new".
    PsiElement anchor = matchExpression.addAfter(PhpPsiElementFactory.createComma(project), matchArm);
    return matchExpression.addAfter(newMatchArm, anchor);
  }

  /**
   * At least one comma must be given; the left one wins when both exist.
   */
  private static @Nullable PhpExpression getConditionBetween(@Nullable PsiElement left, @Nullable PsiElement right) {
    assert left != null || right != null;
    return left != null ? (PhpExpression)PhpPsiUtil.getNextSiblingByCondition(left, PhpExpression.INSTANCEOF) :
           (PhpExpression)PhpPsiUtil.getPrevSiblingByCondition(right, PhpExpression.INSTANCEOF);
  }
}
