/*
 * Unwraps an elseif branch by moving the statements of its braced body out beside the enclosing if
 * statement, then deleting the whole if. collectAffectedElements reports the enclosing If as the
 * affected element. Through the base class, endif, else and elseif all count as closing elements.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpElseIfUnwrapper extends PhpIfBaseUnwrapper {
  public PhpElseIfUnwrapper() {
    super(PhpBundle.message("unwrap.elseif"));
  }

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof ElseIf;
  }

  @Override
  public PsiElement collectAffectedElements(@NotNull PsiElement e, @NotNull List<PsiElement> toExtract) {
    super.collectAffectedElements(e, toExtract);
    // Returns the enclosing If so the whole conditional, not just the elseif branch, is treated as
    // affected.
    return PhpPsiUtil.getParentByCondition(e, If.INSTANCEOF);
  }

  @Override
  protected void doUnwrap(PsiElement element, Context context) throws IncorrectOperationException {
    GroupStatement gs = PhpPsiUtil.getChildByCondition(element, GroupStatement.INSTANCEOF);
    // The ElseIf's direct parent is taken as the If; the body is extracted relative to it before
    // it is removed.
    PsiElement ifStatement = element.getParent();
    if (ifStatement != null) {
      context.extractGroupStatement(this, gs, ifStatement);
      context.delete(ifStatement);
    }
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    return PhpTokenTypes.kwENDIF;
  }
}
