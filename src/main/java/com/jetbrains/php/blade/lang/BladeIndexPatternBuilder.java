package com.jetbrains.php.blade.lang;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.search.IndexPatternBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.blade.BladeFileType;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.lang.PhpIndexPatternBuilder;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.highlighter.PhpHighlightingLexer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeIndexPatternBuilder implements IndexPatternBuilder {
  @Nullable
  @Override
  public Lexer getIndexingLexer(@NotNull PsiFile file) {
    // A lexer is built only for Blade files backed by a virtual file, because the lexer factory
    // needs that file.
    if (file.getFileType() == BladeFileType.INSTANCE && file.getVirtualFile() != null) {
      return PhpHighlightingLexer.createLexerEditorHighlighterWithDisabledHtmlLayersOnPhpDocs(file.getProject(),
                                                                                              file.getVirtualFile());
    }
    return null;
  }

  @Nullable
  @Override
  public TokenSet getCommentTokenSet(@NotNull PsiFile file) {
    if (file.getFileType() != BladeFileType.INSTANCE) return null;
    return BladeTokenTypes.COMMENTS;
  }

  @Override
  public int getCommentStartDelta(IElementType tokenType) {
    // Nothing is trimmed at the start of any comment token.
    return 0;
  }

  @Override
  public int getCommentEndDelta(IElementType tokenType) {
    // A Blade comment drops its four-character closing delimiter from the end of the searched
    // text.
    if (tokenType == BladeTokenTypes.COMMENT) {
      return "--}}".length();
    }
    else if (tokenType.getLanguage() == PhpLanguage.INSTANCE) {
      // PHP comment tokens inside the template reuse the PHP builder's delta.
      return PhpIndexPatternBuilder.doGetCommentDelta(tokenType);
    }
    // Tokens of any other language are searched up to their full end.
    return 0;
  }
}
