/*
 * Quick fix that deletes the nearest PSI element matching a condition, found from the problem
 * element, and can also delete a separator token next to it. With no separator type, only the
 * match is deleted. With one, a match that is its parent's only child clears the whole parent.
 * Otherwise the separator before the match, or failing that the one after, is deleted along with
 * it.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoveStatementFix implements LocalQuickFix {

  /**
   * Shared instance for PHP use statements, with commas as separators.
   */
  public static final PhpRemoveStatementFix REMOVE_USE =
    new PhpRemoveStatementFix("use statement", PhpUse.INSTANCEOF, PhpTokenTypes.opCOMMA);

  @IntentionName
  private final String name;
  private final Condition<PsiElement> condition;
  /**
   * Token type of the separator between sibling matches; null means only the match is deleted.
   */
  private final IElementType delivery;

  public PhpRemoveStatementFix(String name, Condition<PsiElement> condition, @Nullable IElementType delivery) {
    this.name = PhpBundle.message("intention.name.remove", name);
    this.condition = condition;
    this.delivery = delivery;
  }

  public PhpRemoveStatementFix(String name, Condition<PsiElement> condition) {
    this(name, condition, null);
  }

  @Override
  @NotNull
  public String getName() {
    return name;
  }

  @Override
  @NotNull
  public final String getFamilyName() {
    return PhpBundle.message("php.remove.statement.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
    // Optional lets a missing descriptor element or a missing matching ancestor fall through as
    // null to the parent check below.
    final PsiElement conditionElement = Optional
      .ofNullable(descriptor.getPsiElement())
      .map(e -> PhpPsiUtil.<PsiElement>getParentByCondition(e, false, condition))
      .orElse(null);
    final PsiElement parentElement = Optional
      .ofNullable(conditionElement)
      .map(PsiElement::getParent)
      .orElse(null);
    if (parentElement == null) {
      return;
    }
    if (delivery == null) {
      parentElement.deleteChildRange(conditionElement, conditionElement);
      return;
    }
    // A lone child leaves no separator to remove, so the parent's whole range from first to last
    // child is cleared.
    if (parentElement.getChildren().length == 1) {
      parentElement.deleteChildRange(parentElement.getFirstChild(), parentElement.getLastChild());
      return;
    }

    // The previous separator wins. In a sibling run A , B, removing B deletes ", B", while
    // removing A has no comma before it and deletes "A ," through the next sibling. If neither
    // neighbour is the separator, nothing is deleted.
    final PsiElement prevElement = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(conditionElement, true);
    if (isDelivery(prevElement, delivery)) {
      parentElement.deleteChildRange(prevElement, conditionElement);
    }
    else {
      final PsiElement nextElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(conditionElement, true);
      if (isDelivery(nextElement, delivery)) {
        parentElement.deleteChildRange(conditionElement, nextElement);
      }
    }
  }

  /**
   * A null element or node counts as no separator.
   */
  private static boolean isDelivery(@Nullable PsiElement element, @NotNull IElementType delivery) {
    final ASTNode node = Optional
      .ofNullable(element)
      .map(PsiElement::getNode)
      .orElse(null);
    return node != null && node.getElementType() == delivery;
  }
}
