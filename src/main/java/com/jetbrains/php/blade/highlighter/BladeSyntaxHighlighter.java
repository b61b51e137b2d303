/*
 * Maps Blade token types to colors, placing a background key under each Blade-specific key and
 * passing every other token to the PHP file highlighter. The static map is filled once at class
 * load and only read afterwards. The instance keeps only the project, so that each call to
 * getHighlightingLexer can create a new injecting lexer for it.
 */
package com.jetbrains.php.blade.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.injection.BladeInjectingLexer;
import com.jetbrains.php.blade.psi.BladeTokenSets;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.highlighter.PhpFileSyntaxHighlighter;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeSyntaxHighlighter extends SyntaxHighlighterBase implements SyntaxHighlighter {
  /**
   * Written only in the static block below; getTokenHighlights only reads it.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();
  /**
   * One shared instance handles every token type that is missing from ATTRIBUTES.
   */
  private static final PhpFileSyntaxHighlighter PHP_FILE_SYNTAX_HIGHLIGHTER = new PhpFileSyntaxHighlighter();
  private final Project myProject;

  static {
    ATTRIBUTES.put(BladeTokenTypes.COMMENT, BladeHighlighter.COMMENT);
    // fillMap gives the same DIRECTIVE key to every token in the DIRECTIVES set.
    fillMap(ATTRIBUTES, BladeTokenSets.DIRECTIVES, BladeHighlighter.DIRECTIVE);
    ATTRIBUTES.put(BladeTokenTypes.DIRECTIVE_LBRACE, BladeHighlighter.DIRECTIVE);
    ATTRIBUTES.put(BladeTokenTypes.DIRECTIVE_RBRACE, BladeHighlighter.DIRECTIVE);
    ATTRIBUTES.put(BladeTokenTypes.TEXT_BLOCK_START, BladeHighlighter.TEXT_BLOCK_BOUNDARY);
    ATTRIBUTES.put(BladeTokenTypes.TEXT_BLOCK_END, BladeHighlighter.TEXT_BLOCK_BOUNDARY);
    ATTRIBUTES.put(BladeTokenTypes.RAW_TEXT_BLOCK_START, BladeHighlighter.TEXT_BLOCK_BOUNDARY);
    ATTRIBUTES.put(BladeTokenTypes.RAW_TEXT_BLOCK_END, BladeHighlighter.TEXT_BLOCK_BOUNDARY);
    ATTRIBUTES.put(BladeTokenTypes.ESCAPED_TEXT_BLOCK_START, BladeHighlighter.TEXT_BLOCK_BOUNDARY);
    ATTRIBUTES.put(BladeTokenTypes.ESCAPED_TEXT_BLOCK_END, BladeHighlighter.TEXT_BLOCK_BOUNDARY);
  }

  public BladeSyntaxHighlighter(@Nullable Project project) {
    this.myProject = project;
  }

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    // A new lexer is made on each call, because lexers carry position state between calls.
    return new BladeInjectingLexer(myProject);
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    final TextAttributesKey key = ATTRIBUTES.get(tokenType);

    if (key != null) {
      // pack puts BACKGROUND first and the specific key second, so the specific attributes are
      // laid over the background; for example, a COMMENT token yields [BACKGROUND, BLADE_COMMENT].
      return pack(BladeHighlighter.BACKGROUND, key);
    }

    // Tokens not in the map, including embedded PHP tokens, get PHP coloring with no Blade
    // background.
    return PHP_FILE_SYNTAX_HIGHLIGHTER.getTokenHighlights(tokenType);
  }
}
