/*
 * Base class for PHP unwrappers. unwrap runs the framework's unwrap and then marks every element
 * it returns for reformatting. The default doUnwrap keeps the element's first group statement, or
 * else its first statement, and then deletes the element. Context does the copying. It handles
 * brace-delimited bodies and PHP's colon-based alternative syntax, and it accepts the alternative
 * syntax only when a subclass names a closing keyword and that keyword follows the body.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.codeInsight.unwrap.AbstractUnwrapper;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpUnwrapper extends AbstractUnwrapper<PhpUnwrapper.Context> {
  public PhpUnwrapper(@Nls String description) {
    super(description);
  }

  @NotNull
  public List<PsiElement> unwrap(@NotNull Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Each returned element is marked for reformatting, so the formatter lays the copied code out
    // again where it now sits.
    List<PsiElement> res = super.unwrap(editor, element);
    for (PsiElement e : res) {
      CodeEditUtil.markToReformat(e.getNode(), true);
    }
    return res;
  }

  protected Context createContext() {
    return new Context(false);
  }

  protected void doUnwrap(PsiElement element, Context context) throws IncorrectOperationException {
    unwrapElement(element, context);
  }

  /**
   * Prefers a group statement child. Only when the element has none is its first Statement child
   * kept instead.
   */
  public void unwrapElement(PsiElement element, Context context) {
    GroupStatement gs = PhpPsiUtil.getChildByCondition(element, GroupStatement.INSTANCEOF);
    if (gs != null) {
      context.extractGroupStatement(this, gs, element);
    } else {
      Statement st = PhpPsiUtil.getChildByCondition(element, Statement.INSTANCEOF);
      context.extractSingleStatement(st, element);
    }
    // The element is deleted after the extraction attempt, whichever branch ran.
    context.delete(element);
  }

  @Nullable
  public IElementType getClosingElementType() {
    return null;
  }

  /**
   * Always false when the subclass declares no closing type, so the alternative-syntax check in
   * Context can only pass for unwrappers that set one.
   */
  public boolean isClosingElement(PsiElement element) {
    IElementType closingElementType = getClosingElementType();
    if (closingElementType != null) {
      return PhpPsiUtil.isOfType(element, closingElementType);
    }
    return false;
  }

  public static class Context extends AbstractUnwrapper.AbstractContext {
    public Context(boolean effective) {
      this.myIsEffective = effective;
    }

    public void setNotEffective() {
      this.myIsEffective = false;
    }

    /** Keeps the one element: it is copied before from. */
    public void extractElement(PsiElement element, PsiElement from) throws IncorrectOperationException {
      extract(element, element, from);
    }

    /**
     * Accepts a body only in alternative syntax. The nearest non-whitespace token before it must
     * be a colon, and the closing keyword must come right after the body or right after the body's
     * parent. For example, in `while ($a): foo(); endwhile;` the body follows ':' and is followed
     * by endwhile, so it passes.
     */
    public boolean isAcceptableGroupStatement(PhpUnwrapper unwrapper, GroupStatement gs) {
      if (gs == null) return false;

      PsiElement colon = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(gs, true);
      PsiElement closingElementSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(gs, true);
      // The parent's next sibling is checked as well, because the closing keyword may follow the
      // element that contains the body rather than the body itself.
      PsiElement closingElementUncle = PhpPsiUtil.getNextSiblingIgnoreWhitespace(gs.getParent(), true);

      if (colon != null && PhpPsiUtil.isOfType(colon, PhpTokenTypes.opCOLON)) {
        return unwrapper.isClosingElement(closingElementSibling) || unwrapper.isClosingElement(closingElementUncle);
      }

      return false;
    }

    public void extractGroupStatementAlternativeSyntax(PhpUnwrapper unwrapper, GroupStatement gs, PsiElement from) {
      if (isAcceptableGroupStatement(unwrapper, gs)) {
        // The body has no leading brace on this path, so the whole range from its first child to
        // its last is copied.
        extract(gs.getFirstChild(), gs.getLastChild(), from);
      }
    }

    public void extractGroupStatement(PhpUnwrapper unwrapper, GroupStatement gs, PsiElement from) {
      PsiElement child = gs.getFirstChild();
      // Brace syntax is used when the body starts with '{' or the unwrapper has no closing
      // keyword. Otherwise the alternative form is tried, and if that form is not acceptable
      // nothing is extracted.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.chLBRACE) || unwrapper.getClosingElementType() == null) {
        extractGroupStatementBraceSyntax(gs, from);
      } else {
        extractGroupStatementAlternativeSyntax(unwrapper, gs, from);
      }
    }

    public void extractGroupStatementBraceSyntax(GroupStatement gs, PsiElement from) {
      if (gs == null) return;
      PsiElement lbrace = gs.getFirstChild();
      PsiElement rbrace = gs.getLastChild();
      // A body that is not wrapped in '{' and '}' is left alone. For `{ a(); b(); }`, the range
      // strictly between the braces is copied and the braces themselves are dropped.
      if ((lbrace == null) || (rbrace == null) || (!PhpPsiUtil.isOfType(lbrace, PhpTokenTypes.chLBRACE)) ||
          (!PhpPsiUtil.isOfType(rbrace, PhpTokenTypes.chRBRACE))) {
        return;
      }
      extract(lbrace.getNextSibling(), rbrace.getPrevSibling(), from);
    }

    public void extractSingleStatement(Statement singleStatement, PsiElement from) {
      extract(singleStatement, singleStatement, from);
    }

    /**
     * Tells the base context which siblings count as whitespace; here that means PSI whitespace
     * nodes only.
     */
    protected boolean isWhiteSpace(PsiElement element) {
      return element instanceof PsiWhiteSpace;
    }

    /**
     * Exposes the list that the base context fills as extract is called.
     */
    public List<PsiElement> getElementsToExtract() {
      return myElementsToExtract;
    }
  }
}
