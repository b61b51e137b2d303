/*
 * Builds the editor highlighting lexer for PHP by stacking layers on a base PHP lexer: doc
 * comments are re-lexed by a PhpDoc layer that stops at the comment end, plain doc text can be
 * re-lexed as HTML, and quoted string literals get string-literal layers. A per-thread flag, read
 * only in the constructor, decides whether the HTML layer and its token-merging adapter are added.
 * The static factory clears that flag while it builds and restarts an editor highlighter lexer.
 * start recovers the heredoc tag name before delegating, and getTokenType renames some token types
 * on output.
 */
package com.jetbrains.php.lang.highlighter;

import com.intellij.ide.highlighter.HighlighterFactory;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.MergeFunction;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.lexer.RestartableLexer;
import com.intellij.lexer.TokenIterator;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.search.LexerEditorHighlighterLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocLexer;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocStubElementTypes;
import com.jetbrains.php.lang.lexer.PhpLexer;
import com.jetbrains.php.lang.lexer.PhpStringLiteralLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.lexer._PhpLexer;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightingLexer extends LayeredLexer implements RestartableLexer {
  /**
   * Defaults to TRUE on each thread; since it is read only at construction, a lexer built while it
   * is FALSE keeps no HTML layer for its whole life.
   */
  private static final ThreadLocal<Boolean> ourEnableHtmlLayerOnPhpDocs = ThreadLocal.withInitial(() -> Boolean.TRUE);

  private final boolean myReadonlyPropertiesSupported;

  public PhpHighlightingLexer() {
    this(null, null);
  }

  @Override
  public int getStartState() {
    return 0;
  }

  @Override
  public boolean isRestartableState(int state) {
    // State 12 is the one start treats as inside a heredoc, which needs the extra tag-name
    // recovery below.
    return state == 2 || state == 6 || state == 12;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState, TokenIterator tokenIterator) {
    // restarting inside a heredoc: recover the heredoc tag name from the preceding tokens
    if (initialState == 12 && tokenIterator.initialTokenIndex() + 1 < tokenIterator.getTokenCount()) {
      String heredocTagName = null;

      // Walks backward to the nearest HEREDOC_START whose next token is in state 16; if none
      // matches, the tag name stays null and null is what gets set.
      for (int index = tokenIterator.initialTokenIndex(); index >= 0; index--) {
        if (tokenIterator.getType(index) == PhpTokenTypes.HEREDOC_START && tokenIterator.getState(index + 1) == 16) {
          heredocTagName = buffer.subSequence(tokenIterator.getStartOffset(index), tokenIterator.getEndOffset(index)).toString();
          // Drops the opening marker: text starting with '<' loses three characters, otherwise
          // four, then whitespace is trimmed, so "<<< EOT" becomes "EOT".
          heredocTagName = heredocTagName.substring(heredocTagName.charAt(0) == '<' ? 3 : 4).trim();
          break;
        }
      }

      // The casts require the delegate to be a MergingLexerAdapter over a FlexAdapter, as the
      // constructor builds by default; a custom phpLexer of another shape throws
      // ClassCastException here.
      FlexLexer flex = ((FlexAdapter)((MergingLexerAdapter)getDelegate()).getDelegate()).getFlex();
      if (flex instanceof _PhpLexer) {
        ((_PhpLexer)flex).getHdManager().setCurrentTagName(heredocTagName);
      }
    }

    // The token iterator is used only for the heredoc recovery and is not passed on.
    super.start(buffer, startOffset, endOffset, initialState);
  }

  private static <T> T computeWithDisableHtmlLayersOnPhpDocs(Supplier<T> runnable) {
    // The previous value is restored in finally, so nested calls and exceptions leave the flag as
    // it was.
    Boolean oldValue = ourEnableHtmlLayerOnPhpDocs.get();
    try {
      ourEnableHtmlLayerOnPhpDocs.set(Boolean.FALSE);
      return runnable.get();
    } finally {
      ourEnableHtmlLayerOnPhpDocs.set(oldValue);
    }
  }

  private static void runWithDisableHtmlLayersOnPhpDocs(Runnable runnable) {
    computeWithDisableHtmlLayersOnPhpDocs(() -> {
      runnable.run();
      return null;
    });
  }

  public static @NotNull Lexer createLexerEditorHighlighterWithDisabledHtmlLayersOnPhpDocs(
    @NotNull Project project, @NotNull VirtualFile virtualFile
  ) {
    // Creating the highlighter with the flag off means any PhpHighlightingLexer built during
    // creation gets no HTML layer.
    Lexer lexer = computeWithDisableHtmlLayersOnPhpDocs(() -> {
      EditorHighlighter highlighter = HighlighterFactory.createHighlighter(project, virtualFile);
      return new DelegateLexer(new LexerEditorHighlighterLexer(highlighter, false)) {
        @Override
        public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
          // start runs with the flag off too, so lexers constructed while restarting also skip the
          // HTML layer.
          runWithDisableHtmlLayersOnPhpDocs(() -> super.start(buffer, startOffset, endOffset, initialState));
        }
      };
    });
    return lexer;
  }

  private static final class MyMergingPhpDocTokensIntoCommentDataLexer extends MergingLexerAdapter {
    /**
     * Once a line starts with a keyword or generic array name, merging stays off until a line
     * break, DOC_VARIABLE or the comment end clears this.
     */
    private boolean myInapplicableLine = false;
    /**
     * Merges runs of plain doc comment tokens into a single DOC_COMMENT_DATA token for the HTML layer.
     */
    private final MergeFunction myMergeFunction = (type, originalLexer) -> {
      IElementType tokenType = originalLexer.getTokenType();
      if (tokenType == PhpDocTokenTypes.DOC_COMMENT_END
          || tokenType == PhpDocTokenTypes.DOC_VARIABLE
          || endOfDocTagLine(originalLexer)
      ) {
        myInapplicableLine = false;
        return type;
      }
      // Merging starts only in an applicable state on a mergeable token. If that token is, say,
      // "public", the line is flagged and its tokens pass through unchanged; otherwise the loop
      // advances until a tag name, leading asterisk, newline whitespace or the end of input, and
      // the whole run becomes one DOC_COMMENT_DATA token.
      if (!myInapplicableLine && applicableState(originalLexer.getState(), type) && canMergeTokenIntoCommentData(originalLexer)) {
        if (invalidLineStartText(originalLexer.getTokenText())) {
          myInapplicableLine = true;
          return type;
        }
        do {
          originalLexer.advance();
        }
        while (canMergeTokenIntoCommentData(originalLexer));
        return PhpDocTokenTypes.DOC_COMMENT_DATA;
      }
      else {
        return type;
      }
    };

    private MyMergingPhpDocTokensIntoCommentDataLexer(Lexer original) {
      super(original, TokenSet.EMPTY);
    }

    @Override
    public MergeFunction getMergeFunction() {
      return myMergeFunction;
    }

    private static boolean applicableState(int state, IElementType tokenType) {
      // State 8 always merges; state 2 merges any token but a tag name.
      if (state == 8) {
        return true;
      }
      else if (state == 2) {
        return tokenType != PhpDocTokenTypes.DOC_TAG_NAME;
      }
      return false;
    }

    private static boolean canMergeTokenIntoCommentData(Lexer originalLexer) {
      IElementType tokenType = originalLexer.getTokenType();
      return tokenType != null
             && tokenType != PhpDocTokenTypes.DOC_TAG_NAME
             && tokenType != PhpDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK
             && tokenType != PhpDocTokenTypes.DOC_LEADING_ASTERISK
             && !endOfDocTagLine(originalLexer);
    }

    private static boolean invalidLineStartText(String tokenText) {
      return "public".equals(tokenText)
             || "protected".equals(tokenText)
             || "private".equals(tokenText)
             || PhpWorkaroundUtil.getGenericArraysNames().contains(tokenText);
    }
  }

  private static boolean endOfDocTagLine(Lexer lexer) {
      // Whitespace containing a newline ends the current tag line and is never merged.
      return lexer.getTokenType() == PhpDocTokenTypes.DOC_WHITESPACE && lexer.getTokenText().indexOf('\n') >= 0;
  }

  public PhpHighlightingLexer(@Nullable Project project, @Nullable Lexer phpLexer) {
    super(phpLexer != null ? phpLexer : new MergingLexerAdapter(new FlexAdapter(new _PhpLexer(true, true, true)), PhpLexer.ourTokensToMerge));
    // A null project always leaves readonly remapping off.
    myReadonlyPropertiesSupported = project != null && PhpLanguageFeature.READONLY_PROPERTIES.isSupported(project);

    final LayeredLexer docLexer;
    if (isOurHtmlLayerOnPhpDocEnabled()) {
      docLexer = new LayeredLexer(new MyMergingPhpDocTokensIntoCommentDataLexer(new PhpDocLexer()));
    }
    else {
      docLexer = new LayeredLexer(new PhpDocLexer());
    }
    // The doc layer starts on a DOC_COMMENT token and stops itself at DOC_COMMENT_END.
    registerSelfStoppingLayer(
      docLexer,
      new IElementType[]{PhpDocStubElementTypes.DOC_COMMENT},
      new IElementType[]{PhpDocTokenTypes.DOC_COMMENT_END}
    );

    // The HTML layer only sees DOC_COMMENT_DATA, which exists only when the merging adapter above
    // was added under the same flag.
    if (isOurHtmlLayerOnPhpDocEnabled()) {
      Lexer lexer = getHtmlHighlightingLexer();
      docLexer.registerLayer(lexer, PhpDocTokenTypes.DOC_COMMENT_DATA);
    }

    registerLayer(
      new PhpStringLiteralLexer(PhpTokenTypes.STRING_LITERAL, 2),
      new IElementType[]{PhpTokenTypes.STRING_LITERAL}
    );
    registerLayer(new PhpStringLiteralLexer(
      PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE,
      1),
      new IElementType[]{PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE}
    );
  }

  private static boolean isOurHtmlLayerOnPhpDocEnabled() {
    return ourEnableHtmlLayerOnPhpDocs.get() == Boolean.TRUE;
  }

  private static Lexer getHtmlHighlightingLexer() {
    return SyntaxHighlighterFactory.getSyntaxHighlighter(HtmlFileType.INSTANCE.getLanguage(), null, null).getHighlightingLexer();
  }

  @Override
  public IElementType getTokenType() {
    IElementType tokenType = super.getTokenType();
    if (tokenType == PhpDocTokenTypes.DOC_IDENTIFIER) {
      // doc identifiers and tag names get editor-specific token types
      tokenType = PhpDocTokenTypes.DOC_IDENTIFIER_FOR_EDITOR;
    }
    else if (tokenType == PhpDocTokenTypes.DOC_TAG_NAME) {
      tokenType = PhpDocTokenTypes.DOC_TAG_NAME_FOR_EDITOR;
    }
    else if (tokenType == PhpTokenTypes.IDENTIFIER && myReadonlyPropertiesSupported && "readonly".equalsIgnoreCase(getTokenText())) {
      tokenType = PhpTokenTypes.kwPUBLIC;
    }

    return tokenType;
  }
}
