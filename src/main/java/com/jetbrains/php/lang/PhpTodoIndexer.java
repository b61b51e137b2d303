/*
 * Builds the to-do index for PHP files by running a filter lexer over the file's highlighting
 * lexer and scanning for to-do patterns only in comment tokens. map hands each file to the public
 * static scan method, which lets BaseFilterLexerUtil drive a lexer that the nested factory creates
 * for each occurrence consumer.
 */
package com.jetbrains.php.lang;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.CacheUtil;
import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.impl.cache.impl.BaseFilterLexerUtil;
import com.intellij.psi.impl.cache.impl.IdAndToDoScannerBasedOnFilterLexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.impl.cache.impl.todo.TodoIndexEntry;
import com.intellij.psi.impl.cache.impl.todo.VersionedTodoIndexer;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.indexing.FileContent;
import com.jetbrains.php.lang.highlighter.PhpHighlightingLexer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Filter-lexer based ToDo indexing implementation for PHP,
 * scanning with HTML layers disabled on PhpDocs.
 */
public class PhpTodoIndexer extends VersionedTodoIndexer {

  @NotNull
  @Override
  public Map<TodoIndexEntry, Integer> map(@NotNull FileContent inputData) {
    return scanContentWithDisabledHtmlLayersOnPhpDocs(inputData);
  }

  public static Map<TodoIndexEntry, Integer> scanContentWithDisabledHtmlLayersOnPhpDocs(@NotNull final FileContent inputData) {
    return BaseFilterLexerUtil.calcTodoEntries(
      inputData,
      consumer -> new PhpFilterLexer(inputData).createLexer(consumer)
    );
  }

  /**
   * Factory that keeps the indexed file content so that each lexer it creates can read the file's
   * project, virtual file and PSI language.
   */
  private static final class PhpFilterLexer implements IdAndToDoScannerBasedOnFilterLexer {
    private final FileContent myInputData;

    private PhpFilterLexer(final FileContent inputData) {
      myInputData = inputData;
    }

    @NotNull
    @Override
    public Lexer createLexer(@NotNull OccurrenceConsumer consumer) {
      // Comment token types come from the parser definition registered for the PSI file's language
      // rather than from a fixed set, so they match that language.
      final ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(myInputData.getPsiFile().getLanguage());
      final TokenSet comments = def.getCommentTokens();

      return new BaseFilterLexer(PhpHighlightingLexer.createLexerEditorHighlighterWithDisabledHtmlLayersOnPhpDocs(
        myInputData.getProject(),
        myInputData.getFile()
      ), consumer) {
        @Override
        public void advance() {
          final IElementType tt = myDelegate.getTokenType();
          // A token counts as a comment if either the parser definition's comment set or CacheUtil
          // says so; a null token type at the end of input is skipped.
          if (tt != null && (comments.contains(tt) || CacheUtil.isInComments(tt))) {
            scanWordsInToken(UsageSearchContext.IN_COMMENTS, false, false);
            advanceTodoItemCountsInToken();
          }
          // The delegate moves on only after scanning, because both scan calls read the current
          // token; all other tokens pass without any word or to-do scanning.
          myDelegate.advance();
        }
      };
    }
  }
}
