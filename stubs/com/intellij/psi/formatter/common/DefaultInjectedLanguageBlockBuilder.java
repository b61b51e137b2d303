// Stand-in for the IDE platform's DefaultInjectedLanguageBlockBuilder: builds the formatting blocks of code injected into a host node, laid over the host's text.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class DefaultInjectedLanguageBlockBuilder {
  private final CodeStyleSettings mySettings;

  public DefaultInjectedLanguageBlockBuilder(@NotNull CodeStyleSettings settings) {
    mySettings = settings;
  }

  public @NotNull CodeStyleSettings getSettings() { return mySettings; }

  /** Adds the blocks of what is injected into the host; whether any were added. */
  public abstract boolean addInjectedBlocks(List<? super Block> result, ASTNode injectionHost, Wrap wrap, Alignment alignment, Indent indent);

  /** Adds the block of one top-level node of an injected file, over the part of the range it covers. */
  public abstract void addInjectedLanguageBlockWrapper(List<? super Block> result, ASTNode injectedNode, Indent indent, int offset,
                                                       @Nullable TextRange range);

  /**
   * Adds the blocks of the injected file's top-level nodes that lie in the range (in the injected file's text); the range
   * starts at {@code offset} in the host's text.
   */
  protected void addInjectedLanguageBlocks(List<? super Block> result, PsiFile injectedFile, Indent indent, int offset, TextRange range,
                                           List<? extends PsiLanguageInjectionHost.Shred> shreds) {
    for (ASTNode child = injectedFile.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      TextRange childRange = child.getTextRange().intersection(range);
      if (childRange != null && !childRange.isEmpty()) addInjectedLanguageBlockWrapper(result, child, indent, offset, childRange);
    }
  }

  /** The injected language's block laid over the host: its ranges moved from the injected text to the host's. */
  protected Block createInjectedBlock(@NotNull ASTNode node, @NotNull Block originalBlock, Indent indent, int offset, TextRange range,
                                      @Nullable Language language) {
    // Shifts by offset minus the range start (offset 10, range from 4: shift 6); the platform's
    // wrapper also cuts blocks to the range.
    return new InjectedLanguageBlockWrapper(originalBlock, offset - range.getStartOffset(), indent);
  }
}
