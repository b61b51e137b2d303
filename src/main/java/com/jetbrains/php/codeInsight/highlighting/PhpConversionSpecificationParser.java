/*
 * Scans a format string for printf-style conversion specifications and groups them by the argument
 * number each one consumes. The loop finds each '%', skips the literal "%%", and has
 * parseConversionSpecification read one specification's range, type letter, explicit position and
 * flags. Each specification is stored under its explicit "n$" position or, when it has none, under
 * the next number of a counter that starts at 1. The singleQuote flag turns on both the "n$"
 * position syntax and the backslash-escaped quote padding form.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpConversionSpecificationParser {
  private PhpConversionSpecificationParser() {
  }

  /**
   * Letters accepted as the final type character of a specification; any other character ends the
   * specification without a type.
   */
  public static final char[] TYPE_SPECIFIERS = new char[]{
    's',
    'd', 'u', 'c',
    'o', 'x', 'X', 'b',
    'g', 'G', 'e', 'E', 'f', 'F',
  };

  @NotNull
  public static MultiMap<Integer, ConversionSpecification> parseConversionSpecifications(@NotNull String expression,
                                                                                        boolean singleQuote) {
    MultiMap<Integer, ConversionSpecification> result = new MultiMap<>();
    int index = 0;
    // Counts only specifications without an explicit position, so with singleQuote set "%s %1$d
    // %s" files the first %s under 1, %1$d also under 1 and the last %s under 2.
    int unmarked = 1;
    while (index < expression.length()) {
      if (!charAtEqualsToAny(expression, index, '%')) {
        index++;
        continue;
      }
      // A doubled percent is a literal '%', and both characters are skipped so the second one does
      // not start a specification.
      final boolean escapedPercent = charAtEqualsToAny(expression, index + 1, '%');
      if (escapedPercent) {
        index += 2;
        continue;
      }
      ConversionSpecification specification = parseConversionSpecification(index, expression, singleQuote);
      if (specification.getOrder() >= 0) {
        result.putValue(specification.getOrder(), specification);
      }
      else {
        // The fields are final, so a copy is built that carries the assigned number in place of
        // -1.
        result.putValue(unmarked, new ConversionSpecification(specification.getRangeInElement(), specification.getType(),
                                                              unmarked, specification.simple(), specification.naturalOrder()));
        unmarked++;
      }
      // The range always covers at least the '%' itself, so scanning moves forward on every pass.
      index = specification.getRangeInElement().getEndOffset();
    }
    return result;
  }

  /**
   * Returns false for an index outside the string, so callers can probe index + 1 near the end
   * without their own bounds check.
   */
  private static boolean charAtEqualsToAny(@NotNull String s, int index, char... chars) {
    if (index < 0 || index >= s.length()) {
      return false;
    }
    for (char aChar : chars) {
      if (aChar == s.charAt(index)) {
        return true;
      }
    }
    return false;
  }

  /**
   * <pre>
   * '%' ([0-9]+ '$')? ([-+])? ('\'' .)? ([0-9]+)? ('.' ([0-9]+)? )? ([sducoxXbgGeEfF])?
   * </pre>
   */
  @NotNull
  private static ConversionSpecification parseConversionSpecification(int index, @NotNull String expression, boolean singleQuote) {
    // -1 marks a specification with no explicit "n$" position.
    int order = -1;
    final int start = index++;
    boolean simple = true;
    boolean naturalOrder = true;

    // Without singleQuote, "%1$s" reads '1' as a width, and '$' is not a type letter, so the
    // specification ends there with no type.
    if (singleQuote) {
      TextRange argumentOrder = parseUnsignedInt(expression, index);
      if (argumentOrder != null && charAtEqualsToAny(expression, argumentOrder.getEndOffset(), '$')) {
        index = argumentOrder.getEndOffset() + 1;
        order = Integer.parseUnsignedInt(argumentOrder.substring(expression));
        naturalOrder = false;
      }
    }

    if (charAtEqualsToAny(expression, index, '+', '-')) {
      index++;
      simple = false;
    }

    // In single-quoted text the custom padding character follows "\'", and a backslash used as
    // padding is itself escaped, so one extra character is consumed; "%\'*5d" skips "\'*" and then
    // reads width 5.
    if (singleQuote && charAtEqualsToAny(expression, index, '\\') && charAtEqualsToAny(expression, index + 1, '\'')) {
      simple = false;
      index += 2;
      final boolean escapedChar = charAtEqualsToAny(expression, index, '\\');
      if (escapedChar) {
        index++;
      }
      index++;
    }
    else if (charAtEqualsToAny(expression, index, '\'')) {
      simple = false;
      index += 2;
    }

    TextRange width = parseUnsignedInt(expression, index);
    if (width != null) {
      simple = false;
      index = width.getEndOffset();
    }

    // A '.' alone already counts as a precision and clears simple, even when no digits follow.
    if (charAtEqualsToAny(expression, index, '.')) {
      simple = false;
      TextRange precision = parseUnsignedInt(expression, index + 1);
      if (precision != null) {
        index = precision.getEndOffset();
      }
    }

    // ' ' means no type letter was found.
    char type = ' ';
    if (charAtEqualsToAny(expression, index, TYPE_SPECIFIERS)) {
      type = expression.charAt(index);
      index++;
    }

    final TextRange range = TextRange.create(start, index);
    return new ConversionSpecification(range, type, order, simple, naturalOrder);
  }

  /**
   * Returns the range of the longest run of digits starting at from, or null when from is not a
   * digit.
   */
  @Nullable
  private static TextRange parseUnsignedInt(@NotNull String expression, int from) {
    if (!isDigit(expression, from)) {
      return null;
    }
    final int start = from;
    for (; isDigit(expression, from); from++) {
      //empty body
    }
    return TextRange.create(start, from);
  }

  private static boolean isDigit(@NotNull String expression, int index) {
    // Character.isDigit also accepts non-ASCII Unicode digits.
    return index >= 0 && index < expression.length() && Character.isDigit(expression.charAt(index));
  }

  /**
   * Immutable result: simple stays true only when no sign, padding, width or precision was read,
   * and naturalOrder is false only when an explicit "n$" position was given.
   */
  public static final class ConversionSpecification {
    @NotNull
    private final TextRange myRange;
    private final int myOrder;
    private final boolean mySimple;
    private final boolean myNaturalOrder;
    private final char myType;

    private ConversionSpecification(@NotNull TextRange range, char type, int order, boolean simple, boolean naturalOrder) {
      myRange = range;
      myOrder = order;
      mySimple = simple;
      myNaturalOrder = naturalOrder;
      myType = type;
    }

    @NotNull
    public TextRange getRangeInElement() {
      return myRange;
    }

    public int getOrder() {
      return myOrder;
    }

    public boolean simple() {
      return mySimple;
    }

    public boolean naturalOrder() {
      return myNaturalOrder;
    }

    public char getType() {
      return myType;
    }
  }
}
