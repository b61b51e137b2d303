package com.jetbrains.php.lang.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser;
import com.jetbrains.php.codeInsight.highlighting.PhpConversionSpecificationParser.ConversionSpecification;
import com.jetbrains.php.codeInsight.highlighting.PhpHighlightFormatStringParametersUsagesHandler;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The conversion specifications of the format string of a format function call, which the
 * arguments after the format string must match.
 */
public final class PhpFormatFunctionParametersMismatchInspection {
  private PhpFormatFunctionParametersMismatchInspection() {
  }

  /**
   * The string literals the format string is made of: the literal itself or the literals of a
   * concatenation of literals, in order; empty when a part of it is not a literal.
   */
  public static @NotNull List<StringLiteralExpression> getLiteralExpressions(@Nullable PsiElement formatString) {
    // The literals come from the highlighting handler, so both features see the same parts of the
    // format string.
    return PhpHighlightFormatStringParametersUsagesHandler.getLiterals(formatString);
  }

  /**
   * The specifications of the literals' joined contents keyed by the argument they format (1 for
   * the first argument after the format string); their ranges are offsets into the joined
   * contents. Null when there are no literals.
   */
  public static @Nullable MultiMap<Integer, ConversionSpecification> getConversionSpecifications(@NotNull List<StringLiteralExpression> expressions) {
    // Null, rather than an empty map, when there is no literal to parse.
    if (expressions.isEmpty()) return null;
    StringBuilder contents = new StringBuilder();
    for (StringLiteralExpression expression : expressions) {
      // Contents are joined with nothing between them, so a specification split across
      // concatenated literals ('%' . 'd') parses as one.
      contents.append(expression.getContents());
    }
    // The first literal's quote kind is used for the whole joined text.
    return PhpConversionSpecificationParser.parseConversionSpecifications(contents.toString(), expressions.get(0).isSingleQuote());
  }
}
