/*
 * Supplies Smarty lexers and their delimiters. Delimiters come from the project's
 * SmartyConfiguration and fall back to "{" and "}" when no project is given. The createLexer
 * factories build a SmartySemanticLexer from those delimiters and a whitespace flag. Constructing
 * SmartyLexer directly wraps a flex lexer and merges runs of comment and whitespace tokens.
 */
package com.jetbrains.smarty.lang.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.smarty.config.SmartyConfiguration;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.Nullable;

public class SmartyLexer extends MergingLexerAdapter {
  /**
   * Adjacent tokens of one of these types are merged into a single token, so several whitespace
   * fragments in a row come out as one WHITE_SPACE token.
   */
  private final static TokenSet TOKENS_TO_MERGE = TokenSet.create(
    SmartyTokenTypes.COMMENT,
    SmartyTokenTypes.WHITE_SPACE);

  public final static String DEFAULT_LEFT_DELIMITER = "{";
  public final static String DEFAULT_RIGHT_DELIMITER = "}";

  public final static Pair<String, String> DEFAULT_DELIMITERS = Pair.create(DEFAULT_LEFT_DELIMITER, DEFAULT_RIGHT_DELIMITER);

  public static String getRightDelimiter(@Nullable Project project) {
    // With no project the default right delimiter is used, and the project's configuration is
    // never read.
    return project == null ? DEFAULT_RIGHT_DELIMITER : SmartyConfiguration.getInstance(project).getSmartyDelimiters().second;
  }

  public static String getLeftDelimiter(@Nullable Project project) {
    return project == null ? DEFAULT_LEFT_DELIMITER : SmartyConfiguration.getInstance(project).getSmartyDelimiters().first;
  }

  public SmartyLexer(FlexLexer lexer) {
    super(new FlexAdapter(lexer), TOKENS_TO_MERGE);
  }

  /**
   * Takes the delimiters and the whitespace flag directly, so no project or configuration is
   * needed.
   */
  public static Lexer createLexerForTests(Pair<String, String> delimiters, boolean isWhitespacesAllowed) {
    return new SmartySemanticLexer(delimiters.first, delimiters.second, isWhitespacesAllowed);
  }

  public static Lexer createLexer(@Nullable Project project) {
    return new SmartySemanticLexer(getLeftDelimiter(project), getRightDelimiter(project),
                                   project == null || !SmartyConfiguration.getInstance(project).getState().isSmarty3Whitespaces());
  }

  public static FlexAdapter createAdapter() {
    // Wraps _SmartyLexer with no token merging and no delimiter setup.
    return new FlexAdapter(new _SmartyLexer());
  }
}
