// Stand-in for the IDE platform's PairedBraceMatcherAdapter: a brace matcher over a language's brace pairs.
package com.intellij.codeInsight.highlighting;

import com.intellij.lang.BracePair;
import com.intellij.lang.Language;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PairedBraceMatcherAdapter implements BraceMatcher, PairedBraceMatcher {
  private final PairedBraceMatcher myMatcher;
  private final Language myLanguage;

  public PairedBraceMatcherAdapter(@NotNull PairedBraceMatcher matcher, @NotNull Language language) {
    myMatcher = matcher;
    myLanguage = language;
  }

  public @NotNull Language getLanguage() { return myLanguage; }

  @Override
  public BracePair @NotNull [] getPairs() { return myMatcher.getPairs(); }

  /** The index of the first pair the token belongs to, or -1. */
  @Override
  public int getBraceTokenGroupId(@NotNull IElementType tokenType) {
    // Each pair gets its own group here: the language's hash times 31 plus the pair index, so pair
    // 2 gives hash*31+2. The platform gives every brace of a language one group.
    BracePair[] pairs = myMatcher.getPairs();
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].getLeftBraceType() == tokenType || pairs[i].getRightBraceType() == tokenType) return myLanguage.hashCode() * 31 + i;
    }
    return -1;
  }

  @Override
  public boolean isLBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    IElementType type = iterator.getTokenType();
    for (BracePair pair : myMatcher.getPairs()) {
      if (pair.getLeftBraceType() == type) return true;
    }
    return false;
  }

  @Override
  public boolean isRBraceToken(@NotNull HighlighterIterator iterator, @NotNull CharSequence fileText, @NotNull FileType fileType) {
    IElementType type = iterator.getTokenType();
    for (BracePair pair : myMatcher.getPairs()) {
      if (pair.getRightBraceType() == type) return true;
    }
    return false;
  }

  @Override
  public boolean isPairBraces(@NotNull IElementType tokenType, @NotNull IElementType tokenType2) {
    for (BracePair pair : myMatcher.getPairs()) {
      if (pair.getLeftBraceType() == tokenType && pair.getRightBraceType() == tokenType2 ||
          pair.getLeftBraceType() == tokenType2 && pair.getRightBraceType() == tokenType) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isStructuralBrace(@NotNull HighlighterIterator iterator, @NotNull CharSequence text, @NotNull FileType fileType) {
    IElementType type = iterator.getTokenType();
    for (BracePair pair : myMatcher.getPairs()) {
      if ((pair.getLeftBraceType() == type || pair.getRightBraceType() == type) && pair.isStructural()) return true;
    }
    return false;
  }

  @Override
  public @Nullable IElementType getOppositeBraceTokenType(@NotNull IElementType type) {
    for (BracePair pair : myMatcher.getPairs()) {
      if (pair.getLeftBraceType() == type) return pair.getRightBraceType();
      if (pair.getRightBraceType() == type) return pair.getLeftBraceType();
    }
    return null;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    return myMatcher.isPairedBracesAllowedBeforeType(lbraceType, contextType);
  }

  @Override
  public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    return myMatcher.getCodeConstructStart(file, openingBraceOffset);
  }
}
