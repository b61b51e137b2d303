package com.jetbrains.php.lang;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.search.IndexPatternBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingLexer;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the TODO search find the comments of PHP files: the highlighting lexer (with the HTML layer off inside PHPDoc)
 * splits the file, and the comment tokens are the line and block comments and the text of doc comments.
 */
public class PhpIndexPatternBuilder implements IndexPatternBuilder {
  private static final TokenSet COMMENTS = TokenSet.orSet(PhpTokenTypes.COMMENTS, TokenSet.create(PhpDocTokenTypes.DOC_COMMENT_DATA));

  @Override
  public @Nullable Lexer getIndexingLexer(@NotNull PsiFile file) {
    // Files that are not PHP, and PHP files with no virtual file, get no lexer from here.
    if (file instanceof PhpFile && file.getVirtualFile() != null) {
      return PhpHighlightingLexer.createLexerEditorHighlighterWithDisabledHtmlLayersOnPhpDocs(file.getProject(), file.getVirtualFile());
    }
    return null;
  }

  @Override
  public @Nullable TokenSet getCommentTokenSet(@NotNull PsiFile file) {
    return file instanceof PhpFile ? COMMENTS : null;
  }

  /** "/*" opens a block comment; a line comment opens with "//" or "#", so only its first character is skipped. */
  @Override
  public int getCommentStartDelta(IElementType tokenType) {
    if (tokenType == PhpTokenTypes.C_STYLE_COMMENT) return 2;
    if (tokenType == PhpTokenTypes.LINE_COMMENT) return 1;
    return 0;
  }

  @Override
  public int getCommentEndDelta(IElementType tokenType) {
    // The end delta is shared with other callers through the static method below.
    return doGetCommentDelta(tokenType);
  }

  /** The length of the closing of a PHP comment token: two for a block comment, none for the others. */
  public static int doGetCommentDelta(IElementType tokenType) {
    return tokenType == PhpTokenTypes.C_STYLE_COMMENT ? 2 : 0;
  }
}
