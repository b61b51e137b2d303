/*
 * Picks the run of PHP statements covered by an editor selection and offers the fixed list of
 * surround templates that can wrap them. getElementsToSurround trims whitespace from the
 * selection's edges and widens a leading doc-comment token to the whole doc comment. It then walks
 * siblings forward, lifting each non-statement leaf to its enclosing statement, until an element
 * falls outside the selection. The descriptor is non-exclusive, so other descriptors may add their
 * own options for the same selection.
 */
package com.jetbrains.php.surroundWith;

import com.intellij.lang.ASTNode;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpStatementSurroundDescriptor implements SurroundDescriptor {

  private static final Surrounder[] SURROUNDERS = new Surrounder[]{
    new PhpBlockSurrounder(),
    new PhpIfSurrounder(),
    new PhpIfElseSurrounder(),
    new PhpWhileSurrounder(),
    new PhpDoWhileSurrounder(),
    new PhpForSurrounder(),
    new PhpForeachSurrounder(),
    new PhpTryCatchSurrounder(),
    new PhpFunctionSurrounder(),
  };

  @Override
  public PsiElement @NotNull [] getElementsToSurround(PsiFile file, int startOffset, int endOffset) {
    PsiElement el1 = file.findElementAt(startOffset);
    // endOffset is exclusive, so the last selected character sits at endOffset - 1.
    PsiElement el2 = file.findElementAt(endOffset - 1);
    TextRange r1 = new TextRange(startOffset, endOffset);
    if (el1 == null || el2 == null) return PsiElement.EMPTY_ARRAY;
    if (el1 instanceof PsiWhiteSpace) {
      if (el2 instanceof PsiWhiteSpace) {
        // Both ends in the same whitespace element means the selection holds only whitespace, so
        // there is nothing to surround.
        if (el1 == el2) return PsiElement.EMPTY_ARRAY;
        // The end is pulled back only when it is whitespace too; a non-whitespace end element is
        // kept as found.
        el2 = el2.getPrevSibling();
      }
      el1 = el1.getNextSibling();
      if (el1 == null || el2 == null) return PsiElement.EMPTY_ARRAY;
      // The range is rebuilt from the trimmed elements' own bounds, so it can reach past endOffset
      // to cover the whole last token.
      r1 = new TextRange(el1.getTextRange().getStartOffset(), el2.getTextRange().getEndOffset());
    }
    // include phpdoc to statement for surround
    PsiElement parent1 = el1.getParent();
    if (parent1 instanceof PhpDocComment) {
      el1 = parent1;
    }
    List<PsiElement> result = new ArrayList<>();
    PsiElement currElement = el1;
    while (currElement != null) {
      // Comments and whitespace are kept as they are, while other leaves are replaced by their
      // enclosing Statement, which may be wider than the selection.
      if (!isWhitespaceOrComment(currElement) && !(currElement instanceof Statement)) {
        // PsiElement.findElementAt() may find some PSI elements which are not listed as statements in their containing file:
        currElement = PsiTreeUtil.getParentOfType(currElement, Statement.class);
      }
      // Collection stops at the first element not fully inside the range. For example, selecting
      // "$a=1; $b" lifts $b to the whole "$b=2;", which overruns the range, so only "$a=1;" and
      // the whitespace after it are returned.
      if (currElement == null || !r1.contains(currElement.getTextRange())) {
        break;
      }
      result.add(currElement);
      currElement = currElement.getNextSibling();
    }
    return PsiUtilCore.toPsiElementArray(result);
  }

  /**
   * Counts whitespace, doc comments, and line or C-style comment tokens as skippable, and expects
   * every element here to have an AST node.
   */
  private static boolean isWhitespaceOrComment(PsiElement element) {
    if (element instanceof PsiWhiteSpace || element instanceof PhpDocComment) {
      return true;
    } else {
      ASTNode node = element.getNode();
      assert node != null;
      IElementType elType = node.getElementType();
      return elType == PhpTokenTypes.LINE_COMMENT || elType == PhpTokenTypes.C_STYLE_COMMENT;
    }
  }

  @Override
  public Surrounder @NotNull [] getSurrounders() {
    return SURROUNDERS;
  }

  @Override
  public boolean isExclusive() {
    return false;
  }
}
