package com.jetbrains.php.injection;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for regular expressions written in PHP strings.
 */
public final class PhpInjectionUtil {
  private PhpInjectionUtil() {
  }

  /**
   * The delimiter that closes a PCRE pattern, from the one that opens it (the first character):
   * a bracket is closed by its pair, any other character by itself. Empty text gives '\0'.
   */
  public static char getTrailingDelimiter(@NotNull String regExpText) {
    if (regExpText.isEmpty()) return '\0';
    char first = regExpText.charAt(0);
    switch (first) {
      case '(': return ')';
      case '[': return ']';
      case '{': return '}';
      case '<': return '>';
      default: return first;
    }
  }

  /**
   * The string literal that hosts an injection for the element: a literal nested in another literal counts as the outer one, and
   * for a literal (or a concatenation) that is part of a concatenation, the longest literal of the whole concatenation, so that
   * every part of it gives the same host. Null when the element is neither a string literal nor a concatenation holding one.
   */
  public static @Nullable StringLiteralExpression getLargestStringLiteral(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement top = element;
    while (top.getParent() instanceof StringLiteralExpression) top = top.getParent();
    while (top.getParent() instanceof ConcatenationExpression || top.getParent() instanceof ParenthesizedExpression &&
                                                                  top.getParent().getParent() instanceof ConcatenationExpression) {
      top = top.getParent();
    }
    return largestLiteral(top);
  }

  private static @Nullable StringLiteralExpression largestLiteral(@Nullable PsiElement element) {
    if (element instanceof StringLiteralExpression) return (StringLiteralExpression)element;
    if (element instanceof ParenthesizedExpression) return largestLiteral(((ParenthesizedExpression)element).getArgument());
    if (!(element instanceof ConcatenationExpression)) return null;
    StringLiteralExpression left = largestLiteral(((ConcatenationExpression)element).getLeftOperand());
    StringLiteralExpression right = largestLiteral(((ConcatenationExpression)element).getRightOperand());
    if (left == null) return right;
    if (right == null) return left;
    return right.getTextLength() > left.getTextLength() ? right : left;
  }
}
