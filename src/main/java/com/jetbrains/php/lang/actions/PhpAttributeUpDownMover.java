/*
 * Handles moving an attribute list up or down a line by swapping it with the neighbouring
 * attribute list or doc comment. checkAvailable first defers to the base line mover, then uses
 * PhpStatementUpDownBaseMover.getNonWhiteElementRange to find the moved elements, and then
 * searches siblings in the move direction for a swap partner. When the search finds nothing going
 * up, the top attribute list of a declaration or function may instead swap with the doc comment
 * before that declaration.
 */
package com.jetbrains.php.lang.actions;

import com.intellij.codeInsight.editorActions.moveUpDown.LineMover;
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;

import org.jetbrains.annotations.NotNull;

public class PhpAttributeUpDownMover extends LineMover {
  /**
   * Siblings that count as swap partners are attribute lists and doc comments.
   */
  private final static Condition<PsiElement> ELEMENT_TO_SWAP =
    (element) -> element instanceof PhpAttributesList || element instanceof PhpDocComment;

  @Override
  public boolean checkAvailable(@NotNull Editor editor, @NotNull PsiFile file, @NotNull StatementUpDownMover.MoveInfo info, boolean down) {
    if (!(file instanceof PhpFile) || !super.checkAvailable(editor, file, info, down)) {
      return false;
    }

    Pair<PsiElement, PsiElement> elementRange = PhpStatementUpDownBaseMover.getNonWhiteElementRange(editor, file, info.toMove);
    if (elementRange == null) {
      return false;
    }

    // The mover applies only when the last non-white element of the moved lines is an attribute
    // list, and returns false otherwise.
    PhpAttributesList attributesList = ObjectUtils.tryCast(elementRange.second, PhpAttributesList.class);
    if (attributesList == null) {
      return false;
    }

    PsiElement nextElement =
      down ? PhpPsiUtil.getNextSiblingByCondition(attributesList, ELEMENT_TO_SWAP)
           : PhpPsiUtil.getPrevSiblingByCondition(attributesList, ELEMENT_TO_SWAP);

    PsiElement parent = attributesList.getParent();
    // the topmost attribute list of a declaration may swap with the doc comment preceding the declaration
    if (nextElement == null &&
        !down &&
        (PhpDeclarationUpDownMover.isDeclaration(parent) || parent instanceof Function)) {
      nextElement = ObjectUtils.tryCast(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parent, true), PhpDocComment.class);
    }

    if (nextElement != null) {
      // The target range spans the whole partner element, so a multi-line doc comment or attribute
      // list is swapped as a single block.
      info.toMove2 = new LineRange(nextElement);
      return true;
    }
    // With no partner, prohibitMove claims the action for this mover but blocks the move.
    return info.prohibitMove();
  }
}
