/*
 * Unwraps an else branch by moving its body out after the enclosing if statement and deleting only
 * the else, so the if and its other branches remain. The Context-based doUnwrap collects the
 * braced body or the single statement of the else into the context. The static doUnwrap then
 * inserts each collected element after the if in turn, marks it for reformatting and deletes the
 * else. Both unwrap overloads end in that static step: the editor overload after the base class
 * has gathered the elements, the other with a Context created here.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpElseUnwrapper extends PhpIfBaseUnwrapper {
  public PhpElseUnwrapper() {
    super(PhpBundle.message("unwrap.else"));
  }

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return e instanceof Else;
  }

  @Override
  public PsiElement collectAffectedElements(@NotNull PsiElement e, @NotNull List<PsiElement> toExtract) {
    super.collectAffectedElements(e, toExtract);
    return PhpPsiUtil.getParentByCondition(e, If.INSTANCEOF);
  }

  @Override
  public @NotNull List<PsiElement> unwrap(@NotNull Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    List<PsiElement> elementsToExtract = super.unwrap(editor, element);
    return doUnwrap(element, elementsToExtract);
  }

  public @NotNull List<PsiElement> unwrap(@NotNull PsiElement element) throws IncorrectOperationException {
    Context context = new Context(false);
    doUnwrap(element, context);
    // The elements gathered in the context are inserted by the static step, which also deletes the
    // else.
    return doUnwrap(element, context.getElementsToExtract());
  }

  private static @NotNull List<PsiElement> doUnwrap(@NotNull PsiElement element, List<PsiElement> elementsToExtract) {
    PsiElement ifStatement = element.getParent();

    List<PsiElement> res = new ArrayList<>();
    // Each inserted node becomes the next anchor, so order is kept: for else body statements A and
    // B the result reads if, A, B.
    PsiElement anchor = ifStatement;
    for (PsiElement e : elementsToExtract) {
      // addAfter returns the node actually inserted into the tree, which later elements must
      // follow.
      anchor = anchor.getParent().addAfter(e, anchor);
      // If whitespace was added but the returned node is not whitespace, re-anchor on the
      // whitespace after the anchor, or keep the anchor when there is none.
      if (e instanceof PsiWhiteSpace && !(anchor instanceof PsiWhiteSpace)) {
        anchor = restoreWhiteSpace(anchor);
      }
      // Marking each inserted node for reformatting lets its indentation follow its new, shallower
      // nesting.
      CodeEditUtil.markToReformat(anchor.getNode(), true);
      res.add(anchor);
    }
    // The else is deleted only after all its body elements have been inserted, since they were
    // collected from its subtree.
    element.delete();
    return res;
  }

  private static @NotNull PsiElement restoreWhiteSpace(PsiElement anchor) {
    final PsiElement nextSibling = anchor.getNextSibling();
    PsiElement element = nextSibling instanceof PsiWhiteSpace ? nextSibling : anchor;
    return element;
  }

  @Override
  protected void doUnwrap(PsiElement element, Context context) throws IncorrectOperationException {
    context.setNotEffective();
    GroupStatement gs = PhpPsiUtil.getChildByCondition(element, GroupStatement.INSTANCEOF);
    PsiElement ifStatement = element.getParent();
    if (ifStatement != null) {
      if (gs != null) {
        context.extractGroupStatement(this, gs, ifStatement);
      }
      else {
        // Without braces the else holds a single statement, which is extracted on its own.
        Statement statement = PhpPsiUtil.getChildByCondition(element, Statement.INSTANCEOF);
        context.extractSingleStatement(statement, ifStatement);
      }
    }
  }

  @Override
  @Nullable
  public IElementType getClosingElementType() {
    return PhpTokenTypes.kwENDIF;
  }
}
