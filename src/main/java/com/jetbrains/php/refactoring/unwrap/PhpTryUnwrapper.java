/*
 * Unwraps a try statement so that only its body statements remain. When the try has a finally
 * block, the statements of both the try body and the finally body are kept, and everything else in
 * the try is deleted with it. Without a finally block, it uses the base class's default
 * extraction.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Try;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTryUnwrapper extends PhpUnwrapper {
  public PhpTryUnwrapper() {
    super(PhpBundle.message("unwrap.try"));
  }

  @Override
  protected void doUnwrap(final PsiElement element, final Context context) throws IncorrectOperationException {
    assert element instanceof Try;
    Try tryStatement = (Try)element;
    Finally finallyBlock = tryStatement.getFinallyBlock();
    if (finallyBlock != null) {
      GroupStatement gs = PhpPsiUtil.getChildByCondition(element, GroupStatement.INSTANCEOF);
      GroupStatement gsFinally = PhpPsiUtil.getChildByCondition(finallyBlock, GroupStatement.INSTANCEOF);
      // If either body is absent, nothing is extracted and the try is not deleted, so the code
      // stays as it was.
      if (gsFinally == null || gs == null) return;
      // Each extraction copies the statements in front of the try, so the try-body statements end
      // up ahead of the finally statements.
      context.extractGroupStatement(this, gs, element);
      context.extractGroupStatement(this, gsFinally, element);
      context.delete(element);
    } else {
      super.doUnwrap(element, context);
    }
  }

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof Try;
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    return null;
  }
}
