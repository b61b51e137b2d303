/*
 * Moves whole declarations up or down as units. These are methods, classes, namespaces, field
 * lists, and comments or use lists directly inside a class. configureMoveRange lifts the selected
 * elements to their enclosing declarations and widens the moved line range to cover them.
 * configureTargetRange then takes the next declaration in the move direction, with its doc
 * comment, as the range to swap with. isDeclaration is public and static and is also used by
 * PhpAttributeUpDownMover.
 */
package com.jetbrains.php.lang.actions;

import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeclarationUpDownMover extends PhpStatementUpDownBaseMover {
  public PhpDeclarationUpDownMover() {
  }

  @Override
  protected boolean configureMoveRange(@NotNull Editor editor,
                                       @NotNull PsiFile file,
                                       @NotNull StatementUpDownMover.MoveInfo info,
                                       @NotNull PsiElement firstElement,
                                       @NotNull PsiElement lastElement,
                                       boolean down) {
    // Lifting the common parent out of a field, use clause or modifier list means the range is
    // computed among whole declarations, not inside one.
    PsiElement parent = expandToInseparableParent(PsiTreeUtil.findCommonParent(firstElement, lastElement));
    final Pair<PsiElement, PsiElement> elementRange = getElementRange(parent, firstElement, lastElement);
    final PsiElement first = getParentDeclarationElement(elementRange.first);
    final PsiElement last = getParentDeclarationElement(elementRange.second);
    // Returns false if either end of the selection is not inside a declaration.
    if (first == null || last == null) {
      return false;
    }

    info.toMove = expandLineRangeToPsi(info.toMove, editor, file, first, last);
    // configureTargetRange returns null when no declaration neighbours the moved block, and this
    // method still returns true.
    info.toMove2 = configureTargetRange(info.toMove, editor, down);
    return true;
  }

  /**
   * For a Field or PhpUse, returns its parent. For a child of one of them, returns the
   * grandparent. This keeps a single field or use clause from being moved apart from its list.
   * Otherwise it returns the parent of an enclosing PhpModifierList if there is one, or else the
   * element itself. Null input gives null.
   */
  @Nullable
  private static PsiElement expandToInseparableParent(@Nullable PsiElement element) {
    PsiElement parent = element == null ? null : element.getParent();
    if (element instanceof Field || element instanceof PhpUse) {
      return parent;
    }
    if (parent instanceof Field || parent instanceof PhpUse) {
      return parent.getParent();
    }
    final PsiElement modifierList =
      element == null ? null : PhpPsiUtil.getParentByCondition(element, false, PhpModifierList.INSTANCEOF);
    if (modifierList != null) {
      return modifierList.getParent();
    }
    return element;
  }

  @Nullable
  protected PsiElement getParentDeclarationElement(@NotNull PsiElement element) {
    // A brace token maps to the declaration that owns the enclosing group statement, so a
    // selection starting or ending at a brace moves the whole method or class.
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chLBRACE) || PhpPsiUtil.isOfType(element, PhpTokenTypes.chRBRACE)) {
      PsiElement parentLeft = PhpPsiUtil.getParentByCondition(element, GroupStatement.INSTANCEOF);
      if (null != parentLeft && isDeclaration(parentLeft.getParent())) {
        return parentLeft.getParent();
      }
    }

    PsiElement statement = getDeclarationElement(element);
    if (statement != null) {
      return statement;
    }

    // Falls back one level up, for example from a token directly inside a Method to the Method
    // itself.
    if (element.getParent() != null) {
      return getDeclarationElement(element.getParent());
    }
    return null;
  }

  protected PsiElement getDeclarationElement(@NotNull PsiElement element) {
    if (element instanceof PhpDocComment) {
      PsiElement owner = ((PhpDocComment)element).getOwner();
      // A doc comment stands for its owner. A Field owner is replaced by its parent, because
      // isDeclaration accepts PhpClassFieldsList but not Field.
      element = owner == null ? element : (owner instanceof Field ? owner.getParent() : owner);
    }
    return isDeclaration(element) ? element : null;
  }

  /**
   * Comments and use lists count as declarations only when their direct parent is a PhpClass.
   */
  public static boolean isDeclaration(@NotNull PsiElement element) {
    return element instanceof Method ||
           element instanceof PhpClass ||
           element instanceof PhpNamespace ||
           (element instanceof PsiComment && element.getParent() instanceof PhpClass) ||
           (element instanceof PhpUseList && element.getParent() instanceof PhpClass) ||
           element instanceof PhpClassFieldsList;
  }

  @Nullable
  protected LineRange configureTargetRange(@NotNull LineRange toMove, @NotNull Editor editor, boolean down) {
    PsiElement targetElement =
      down ? PhpPsiUtil.getNextSiblingIgnoreWhitespace(toMove.lastElement, true) : PhpPsiUtil.getPrevSiblingIgnoreWhitespace(toMove.firstElement, true);
    PsiElement target = targetElement == null ? null : getDeclarationElement(targetElement);
    if (target != null) {
      // The end offset is read before the target is swapped for its doc comment, so the range runs
      // from the start of the doc comment to the end of the declaration.
      LogicalPosition endPosition = editor.offsetToLogicalPosition(target.getTextRange().getEndOffset());

      PsiElement comment = getElementPhpDoc(target);

      target = comment == null ? target : comment;

      LogicalPosition startPosition = editor.offsetToLogicalPosition(target.getTextRange().getStartOffset());
      return new LineRange(startPosition.line, Math.min(editor.getDocument().getLineCount(), endPosition.line + 1));
    }
    return null;
  }
}
