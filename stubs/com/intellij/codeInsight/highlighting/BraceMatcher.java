// Stand-in for the IDE platform's BraceMatcher: tells which highlighted tokens open and close braces and which belong together.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BraceMatcher {
  int getBraceTokenGroupId(@NotNull IElementType tokenType);

  boolean isLBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType);

  boolean isRBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType);

  boolean isPairBraces(@NotNull IElementType tokenType, @NotNull IElementType tokenType2);

  boolean isStructuralBrace(@NotNull HighlighterIterator iterator, @NotNull CharSequence text, @NotNull FileType fileType);

  @Nullable IElementType getOppositeBraceTokenType(@NotNull IElementType type);

  boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType);

  int getCodeConstructStart(PsiFile file, int openingBraceOffset);
}
