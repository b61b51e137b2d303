/*
 * Provides Blade brace matching through the platform adapter, tied to the Blade language. The
 * inner matcher lists four token pairs: three text-block delimiter pairs and the directive brace
 * pair. It allows pairing before any token and treats the opening brace itself as the start of the
 * code construct.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.codeInsight.highlighting.PairedBraceMatcherAdapter;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.BladeLanguage;
import com.jetbrains.php.blade.psi.BladeTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladePairedBraceMatcher extends PairedBraceMatcherAdapter {
  /**
   * The third argument marks a pair as structural; the three text-block pairs are structural and
   * the directive brace pair is not.
   */
  private static final BracePair[] PAIRS = new BracePair[] {
    new BracePair(BladeTokenTypes.TEXT_BLOCK_START, BladeTokenTypes.TEXT_BLOCK_END, true),
    new BracePair(BladeTokenTypes.RAW_TEXT_BLOCK_START, BladeTokenTypes.RAW_TEXT_BLOCK_END, true),
    new BracePair(BladeTokenTypes.ESCAPED_TEXT_BLOCK_START, BladeTokenTypes.ESCAPED_TEXT_BLOCK_END, true),
    new BracePair(BladeTokenTypes.DIRECTIVE_LBRACE, BladeTokenTypes.DIRECTIVE_RBRACE, false)
  };

  public BladePairedBraceMatcher() {
    // The adapter limits the inner matcher to Blade language tokens.
    super(new MyPairedBraceMatcher(), BladeLanguage.INSTANCE);
  }

  private static class MyPairedBraceMatcher implements PairedBraceMatcher {
    @Override
    public BracePair @NotNull [] getPairs() {
      return PAIRS;
    }

    @Override
    public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
      // Pairing is allowed before any token type, including a null context.
      return true;
    }

    @Override
    public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
      // The construct starts at the opening brace itself, with no look-back over earlier tokens.
      return openingBraceOffset;
    }
  }
}
