package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser.ConversionSpecification;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the conversion specifications of a format string map to the arguments of a format
 * function call.
 */
public final class PhpHighlightFormatStringParametersUsagesHandler {
  private PhpHighlightFormatStringParametersUsagesHandler() {
  }

  /**
   * The string literals a format string is made of: the literal itself, or the literals of a
   * concatenation of literals, in order. Empty when any part is not a literal, since the
   * specifications in such a part are unknown.
   */
  public static @NotNull List<StringLiteralExpression> getLiterals(@Nullable PsiElement formatString) {
    List<StringLiteralExpression> result = new ArrayList<>();
    // collectLiterals may add some literals before it meets a part that is not one; that partial
    // list is dropped, so a caller gets all the literals or none.
    return collectLiterals(formatString, result) ? result : Collections.emptyList();
  }

  private static boolean collectLiterals(@Nullable PsiElement element, @NotNull List<StringLiteralExpression> result) {
    if (element instanceof StringLiteralExpression) {
      result.add((StringLiteralExpression)element);
      return true;
    }
    if (element instanceof ParenthesizedExpression) {
      return collectLiterals(((ParenthesizedExpression)element).getArgument(), result);
    }
    if (element instanceof ConcatenationExpression) {
      // The && stops at the first failing operand, so the right side is not visited once the left
      // fails. Operands come left to right, so the list keeps the source order.
      return collectLiterals(((ConcatenationExpression)element).getLeftOperand(), result) &&
             collectLiterals(((ConcatenationExpression)element).getRightOperand(), result);
    }
    // Null and any other expression make the whole format string unknown.
    return false;
  }

  /**
   * The specifications of the literals keyed by the argument they format (1 for the first
   * argument after the format string). Specifications without an "n$" position are numbered on
   * from one literal to the next. Null when there are no literals.
   */
  public static @Nullable MultiMap<Integer, ConversionSpecification> getSpecificationsWithIndices(@NotNull List<StringLiteralExpression> literals) {
    // Null here means there was nothing to parse. An empty map means literals without
    // specifications.
    if (literals.isEmpty()) return null;
    MultiMap<Integer, ConversionSpecification> result = new MultiMap<>();
    // Count of specifications without a position in the earlier literals. For "%s %s" . "%d", the
    // first literal gives keys 1 and 2. The "%d" arrives with key 1 and is stored under 2 + 1 = 3.
    int unmarkedBefore = 0;
    for (StringLiteralExpression literal : literals) {
      MultiMap<Integer, ConversionSpecification> specifications =
        PhpConversionSpecificationParser.parseConversionSpecifications(literal.getContents(), literal.isSingleQuote());
      int unmarked = 0;
      for (Map.Entry<Integer, Collection<ConversionSpecification>> entry : specifications.entrySet()) {
        for (ConversionSpecification specification : entry.getValue()) {
          if (specification.naturalOrder()) {
            unmarked++;
            result.putValue(unmarkedBefore + entry.getKey(), specification);
          }
          else {
            // A specification with an "n$" position keeps its key in any literal and does not move
            // the count.
            result.putValue(entry.getKey(), specification);
          }
        }
      }
      // Only specifications without a position advance the count for the next literal.
      unmarkedBefore += unmarked;
    }
    return result;
  }

  /**
   * Where each specification lies: the literal holding it and its range in the literal's
   * contents, from specifications whose ranges are offsets into the literals' joined contents.
   */
  public static @NotNull MultiMap<Integer, RelativeRange> getRelativeSpecificationRanges(@NotNull MultiMap<Integer, ConversionSpecification> specifications,
                                                                                        @NotNull List<StringLiteralExpression> expressions) {
    MultiMap<Integer, RelativeRange> result = new MultiMap<>();
    for (Map.Entry<Integer, Collection<ConversionSpecification>> entry : specifications.entrySet()) {
      for (ConversionSpecification specification : entry.getValue()) {
        // The start is an offset into the joined contents of all the literals.
        int start = specification.getRangeInElement().getStartOffset();
        int literalStart = 0;
        for (StringLiteralExpression expression : expressions) {
          int length = expression.getContents().length();
          // The first literal whose span reaches past the start holds it. With lengths 5 and 3, a
          // start of 6 falls in the second literal, and its range is shifted left by 5. A start at
          // or past the joined length matches no literal, and that specification is left out.
          if (start < literalStart + length) {
            result.putValue(entry.getKey(), new RelativeRange(expression, specification.getRangeInElement().shiftLeft(literalStart)));
            break;
          }
          literalStart += length;
        }
      }
    }
    return result;
  }

  /**
   * A specification's place: the literal holding it and its range in the literal's contents.
   */
  public static final class RelativeRange {
    private final @NotNull StringLiteralExpression myContainingExpression;
    private final @NotNull TextRange myRangeInsideExpression;

    public RelativeRange(@NotNull StringLiteralExpression containingExpression, @NotNull TextRange rangeInsideExpression) {
      myContainingExpression = containingExpression;
      myRangeInsideExpression = rangeInsideExpression;
    }

    public @NotNull StringLiteralExpression getContainingExpression() {
      return myContainingExpression;
    }

    public @NotNull TextRange getRangeInsideExpression() {
      return myRangeInsideExpression;
    }
  }

  /**
   * The argument at that position of the call. When an unpacked argument ("...$args") comes at
   * or before it, the positions behind it are unknown and the unpacked argument is given instead;
   * null past the last argument.
   */
  public static @Nullable PsiElement getParameter(PsiElement @NotNull [] parameters, int index) {
    // A negative position has no argument.
    if (index < 0) return null;
    // Only an unpacking at or before the position counts; one after it leaves the position known.
    for (int i = 0; i < parameters.length && i <= index; i++) {
      if (PhpPsiUtil.isArgumentUnpacking(parameters[i])) return parameters[i];
    }
    // Past the last argument, with no unpacking, there is nothing to point at.
    return index < parameters.length ? parameters[index] : null;
  }
}
