package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[$a, $b] = $value" or "list($a, $b) = $value": the variables are the array's elements.
 */
public class MultiassignmentExpressionImpl extends AssignmentExpressionImpl implements MultiassignmentExpression {
  /**
   * The target list is the first array literal among the children, so an array literal on the
   * value side after it is never read as targets. Without one, the result is empty.
   */
  public MultiassignmentExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpMultiassignmentExpression(this);
  }

  /**
   * The targets in the list, in order; nested lists give their own targets.
   */
  @Override
  public List<PhpPsiElement> getVariables() {
    List<PhpPsiElement> variables = new ArrayList<>();
    PsiElement list = getFirstChild();
    while (list != null && !(list instanceof ArrayCreationExpression)) list = list.getNextSibling();
    if (list != null) collectTargets(list, variables);
    return variables;
  }

  /**
   * The variables that the assignment writes, nested lists included.
   */
  public static @NotNull List<PhpPsiElement> getUnpackedVariablesFromMultiAssignment(@NotNull MultiassignmentExpression expression) {
    return expression.getVariables();
  }

  /**
   * Depth-first walk, so targets keep source order: "[$a, [$b, $c], 'k' => $d]" gives $a, $b, $c,
   * $d.
   */
  private static void collectTargets(@NotNull PsiElement list, @NotNull List<PhpPsiElement> variables) {
    for (PsiElement element = list.getFirstChild(); element != null; element = element.getNextSibling()) {
      // A keyed entry assigns its value, not its key.
      PsiElement value = element instanceof ArrayHashElement ? ((ArrayHashElement)element).getValue() : element;
      // An ARRAY_VALUE node wraps the entry, so the target is its first PHP child.
      if (value != null && value.getNode().getElementType() == com.jetbrains.php.lang.parser.PhpElementTypes.ARRAY_VALUE) {
        value = ((PhpPsiElement)value).getFirstPsiChild();
      }
      // A nested list adds its own targets in place instead of being a target itself.
      if (value instanceof ArrayCreationExpression) collectTargets(value, variables);
      else if (value instanceof PhpPsiElement && element != list) {
        // Only entries add targets. Commas, brackets and other tokens between them are skipped.
        if (element instanceof ArrayHashElement || element.getNode().getElementType() == com.jetbrains.php.lang.parser.PhpElementTypes.ARRAY_VALUE) {
          variables.add((PhpPsiElement)value);
        }
      }
    }
  }

  /**
   * The entries of a destructuring list or array literal ("$a" and "'k' => $b" in [$a, 'k' => $b]), in order.
   */
  public static PhpPsiElement @NotNull [] getChildren(@NotNull PsiElement list) {
    List<PhpPsiElement> entries = new ArrayList<>();
    for (PsiElement element = list.getFirstChild(); element != null; element = element.getNextSibling()) {
      if (element instanceof ArrayHashElement ||
          element instanceof PhpPsiElement && element.getNode().getElementType() == com.jetbrains.php.lang.parser.PhpElementTypes.ARRAY_VALUE) {
        entries.add((PhpPsiElement)element);
      }
    }
    // An empty list gives an empty array.
    return entries.toArray(new PhpPsiElement[0]);
  }

  /**
   * The targets an array literal (or list) assigns when destructured, nested lists included.
   */
  public static @NotNull List<PhpPsiElement> getVariables(@NotNull PsiElement array) {
    List<PhpPsiElement> variables = new ArrayList<>();
    collectTargets(array, variables);
    return variables;
  }
}
