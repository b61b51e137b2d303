package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rules of the array emptiness inference: which accesses to an array change its content and so
 * invalidate what is known about its emptiness.
 */
public final class PhpInferredArrayEmptinessProcessor {
  private PhpInferredArrayEmptinessProcessor() {
  }

  /**
   * Whether the access changes the accessed value or one of its elements: a write (also by
   * reference), an unset, a by-reference pass, or a read whose anchor is the base of an element
   * that is assigned, incremented, decremented or unset ({@code $a[] = 1}, {@code $a['k']++},
   * {@code unset($a['k'])}).
   */
  public static boolean isModifyingAccess(@Nullable PsiElement anchor, @NotNull PhpAccessInstruction.Access access) {
    // Each of these kinds of access changes the value on its own. A by-reference read is included
    // because the value can change later through the reference.
    if (access.isWrite() || access.isWriteRef() || access.isReadRef() || access.isUnset() || access.isReadWrite()) return true;
    if (anchor == null) return false;
    PsiElement element = anchor;
    // Climbs only while the element is the base of an element access. In "$a['k']['j']" it climbs
    // from $a to the outermost access; an index position stops the climb.
    while (element.getParent() instanceof ArrayAccessExpression arrayAccess && arrayAccess.getValue() == element) {
      element = arrayAccess;
    }
    // An anchor that is not the base of any element access is a plain read.
    if (element == anchor) return false;
    // Enclosing parentheses are skipped, so "($a['k'])++" is still seen as an increment.
    final PsiElement parent = PhpPsiUtil.getParentByCondition(element, true, e -> !(e instanceof com.jetbrains.php.lang.psi.elements.ParenthesizedExpression), null);
    if (parent instanceof AssignmentExpression assignment) return assignment.getVariable() == element;
    if (parent instanceof UnaryExpression unary && unary.getOperation() != null) {
      final IElementType type = unary.getOperation().getNode().getElementType();
      return type == PhpTokenTypes.opINCREMENT || type == PhpTokenTypes.opDECREMENT;
    }
    // The element may sit directly under the unset or one level deeper inside it.
    return parent instanceof PhpUnset || parent != null && parent.getParent() instanceof PhpUnset;
  }
}
