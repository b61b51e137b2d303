package com.jetbrains.twig.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.xml.template.formatter.AbstractXmlTemplateFormattingModelBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block of a Twig statement that holds injected code: the white space within the injected ranges
 * belongs to the injected language and is left as written.
 */
public class TwigBlockWithInjection extends TwigBlock {

  protected TwigBlockWithInjection(AbstractXmlTemplateFormattingModelBuilder builder, @NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment, CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy, Indent indent) {
    super(builder, node, wrap, alignment, settings, xmlFormattingPolicy, indent);
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    // The first child has no left neighbour, so it gets the usual spacing.
    if (child1 != null && isInjected(child1.getTextRange().getEndOffset(), child2.getTextRange().getStartOffset())) {
      // Read-only spacing keeps the white space between the two children exactly as written.
      return Spacing.getReadOnlySpacing();
    }
    return super.getSpacing(child1, child2);
  }

  private boolean isInjected(int start, int end) {
    PsiElement host = myNode.getPsi();
    // This is null when nothing is injected into this node.
    List<Pair<PsiElement, TextRange>> injected = InjectedLanguageManager.getInstance(host.getProject()).getInjectedPsiFiles(host);
    if (injected == null) return false;
    int hostStart = myNode.getStartOffset();
    for (Pair<PsiElement, TextRange> pair : injected) {
      // Injected ranges are relative to the host. Shifting them by the host offset makes them
      // comparable with block ranges: range 3 to 10 in a host at 100 becomes 103 to 110.
      TextRange range = pair.getSecond().shiftRight(hostStart);
      // The gap must lie wholly within one injected range. A gap that spans two ranges, or leaves
      // one, is formatted as usual.
      if (range.getStartOffset() <= start && end <= range.getEndOffset()) return true;
    }
    return false;
  }
}
