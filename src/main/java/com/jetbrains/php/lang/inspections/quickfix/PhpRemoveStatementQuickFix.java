/*
 * Removes a single PSI element for a quick fix. From the flagged element it looks up the nearest
 * element in its parent chain that matches `condition` and hands it, as a one-item list, to the
 * removal logic of `PhpRemoveAllStatementsQuickFix`, along with the delivery token given to the
 * constructor. `REMOVE_USE` narrows this to PHP `use` statements, with a comma as the token. When
 * the matched use is the only one inside a brace group, it removes the whole group instead.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PhpRemoveStatementQuickFix extends PhpRemoveAllStatementsQuickFix {

  /**
   * Shared fix for `use` statements; `opCOMMA` goes to the base class as the delivery token.
   */
  public static final PhpRemoveStatementQuickFix REMOVE_USE;
  static {
    REMOVE_USE = new PhpRemoveStatementQuickFix("use statement", PhpUse.INSTANCEOF, PhpTokenTypes.opCOMMA) {

      @Override
      protected @Nullable PsiElement getElementToRemove(@Nullable PsiElement element) {
        PsiElement elementToRemove = super.getElementToRemove(element);
        // The brace group is only considered once the inherited lookup found a use; otherwise that
        // lookup's null is returned unchanged.
        if (elementToRemove != null) {
          // the last use inside a group takes the whole brace group with it
          PsiElement useBrace = PhpPsiUtil.getParentByCondition(element, false, PhpUseImpl.USE_BRACES_CONDITION);
          if (useBrace != null) {
            List<PsiElement> nestedUses = PhpPsiUtil.getChildren(useBrace, PhpUse.INSTANCEOF);
            // Example: a group holding one nested use gives size 1, so the brace group is
            // returned; with two nested uses only the matched use is removed.
            if (nestedUses.size() == 1) {
              return useBrace;
            }
          }
        }
        return elementToRemove;
      }
    };
  }

  /**
   * Predicate that picks which element in the flagged element's parent chain gets removed;
   * subclasses read it directly.
   */
  protected final Condition<PsiElement> condition;

  public PhpRemoveStatementQuickFix(String name, Condition<PsiElement> condition, @Nullable IElementType delivery) {
    super(name, delivery);
    this.condition = condition;
  }

  public PhpRemoveStatementQuickFix(String name, Condition<PsiElement> condition) {
    this(name, condition, null);
  }

  protected @Nullable PsiElement getElementToRemove(@Nullable PsiElement element) {
    // Null input and a parent chain with no match both yield null.
    if (element == null) {
      return null;
    }
    return PhpPsiUtil.getParentByCondition(element, false, condition);
  }

  @Override
  protected @Nullable List<PsiElement> getElementsToRemove(@Nullable PsiElement element) {
    PsiElement conditionElement = getElementToRemove(element);
    // A null result reaches the caller as a null list, meaning there is nothing to remove.
    return conditionElement == null ? null : new SmartList<>(conditionElement);
  }
}
