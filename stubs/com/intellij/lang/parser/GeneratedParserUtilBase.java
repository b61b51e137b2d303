// Stand-in for the IDE platform's GeneratedParserUtilBase: the helpers that generated (grammar-based) parsers call, done over plain
// PsiBuilder markers: a section is a marker that is done with its type on success and rolled back on failure.
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneratedParserUtilBase {
  public static final int _NONE_ = 0;
  public static final int _COLLAPSE_ = 1;
  public static final int MAX_RECURSION_LEVEL = 1000;

  /** A piece of a grammar. */
  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  /**
   * Returns the builder as is; the platform wraps it in a builder that keeps error and frame
   * state.
   */
  public static @NotNull PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet @Nullable [] extendsSets) {
    return builder;
  }

  public static PsiBuilder.@NotNull Marker enter_section_(@NotNull PsiBuilder builder) {
    return builder.mark();
  }

  /**
   * Level, modifiers and frameName are ignored, so _COLLAPSE_ has no effect here, unlike the
   * platform.
   */
  public static PsiBuilder.@NotNull Marker enter_section_(@NotNull PsiBuilder builder, int level, int modifiers, @Nullable String frameName) {
    return builder.mark();
  }

  /** Ends a section: done with the type (or dropped without one) on success, rolled back on failure. */
  public static void exit_section_(@NotNull PsiBuilder builder, PsiBuilder.@NotNull Marker marker, @Nullable IElementType elementType, boolean result) {
    if (!result) {
      marker.rollbackTo();
    }
    else if (elementType != null) {
      marker.done(elementType);
    }
    else {
      marker.drop();
    }
  }

  /**
   * Ends a section that may be pinned: a pinned or successful section keeps what it parsed; with eatMore, the tokens left until the
   * condition fails (all of them for TRUE_CONDITION) become part of it.
   */
  public static void exit_section_(@NotNull PsiBuilder builder, int level, PsiBuilder.@NotNull Marker marker, @Nullable IElementType elementType,
                                   boolean result, boolean pinned, @Nullable Parser eatMore) {
    if (result || pinned) {
      if (eatMore != null) {
        while (!builder.eof() && eatMore.parse(builder, level + 1)) {
          builder.advanceLexer();
        }
      }
      if (elementType != null) marker.done(elementType); else marker.drop();
    }
    else {
      marker.rollbackTo();
    }
  }

  public static boolean consumeToken(@NotNull PsiBuilder builder, @NotNull IElementType token) {
    if (builder.getTokenType() != token) return false;
    builder.advanceLexer();
    return true;
  }

  public static boolean nextTokenIs(@NotNull PsiBuilder builder, @NotNull IElementType token) {
    return builder.getTokenType() == token;
  }

  /** False (with an error) when the grammar nests deeper than MAX_RECURSION_LEVEL. */
  public static boolean recursion_guard_(@NotNull PsiBuilder builder, int level, @NotNull String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  public static int current_position_(@NotNull PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  /** False (with an error) when a repetition consumed nothing since the position, which would loop for ever. */
  public static boolean empty_element_parsed_guard_(@NotNull PsiBuilder builder, @NotNull String funcName, int position) {
    if (position == current_position_(builder)) {
      builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
      return false;
    }
    return true;
  }
}
