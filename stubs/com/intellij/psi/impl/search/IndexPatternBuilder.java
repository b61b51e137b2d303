// Stand-in for the IDE platform's IndexPatternBuilder: tells the TODO search how to find the comments of a kind of file.
package com.intellij.psi.impl.search;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexPatternBuilder {
  /** The lexer to find comments with, or null when the builder does not handle the file. */
  @Nullable Lexer getIndexingLexer(@NotNull PsiFile file);

  @Nullable TokenSet getCommentTokenSet(@NotNull PsiFile file);

  /** How many characters at the start of the comment token are its opening ("//", "/*"). */
  int getCommentStartDelta(IElementType tokenType);

  /** How many characters at the end of the comment token are its closing ("*&#47;"). */
  int getCommentEndDelta(IElementType tokenType);
}
