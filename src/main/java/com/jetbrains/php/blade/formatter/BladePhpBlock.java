/*
 * Formats an embedded PHP fragment of a Blade template by building its child blocks from the PHP
 * injected into the fragment node rather than from its own tree. buildChildren hands the node to
 * the nested builder, which enumerates the injected files and keeps only the one injection piece
 * inside this node. For that piece it creates the injected language's own formatting model and
 * wraps its root block. The indent and code style settings given to the constructor are held
 * unchanged and reported back to the formatter.
 */
package com.jetbrains.php.blade.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageFormatting;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.common.DefaultInjectedLanguageBlockBuilder;
import com.intellij.psi.formatter.common.SettingsAwareBlock;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladePhpBlock extends AbstractBlock implements SettingsAwareBlock {
  
  /**
   * Settings passed down to the injected-block builder, so the injected language's model is
   * created with the same settings as the host.
   */
  private final CodeStyleSettings mySettings;
  /**
   * Indent of this whole block, fixed at construction and returned unchanged by getIndent.
   */
  private final Indent myIndent;
  
  protected BladePhpBlock(@NotNull final ASTNode node, CodeStyleSettings settings, Indent indent) {
    // Wrap and alignment are null, so getWrap and getAlignment in buildChildren pass null on to
    // the injected blocks.
    super(node, null, null);
    mySettings = settings;
    myIndent = indent;
  }

  @NotNull
  @Override
  public List<Block> getSubBlocks() {
    // The inherited method builds and caches the blocks from buildChildren.
    List<Block> superSubBlocks = super.getSubBlocks();
    if (!superSubBlocks.isEmpty()) {
      return superSubBlocks;
    }
    // If no injected block could be built, one leaf over the first child node is used, so this
    // non-leaf block always reports at least one child.
    return Collections.singletonList(new BladeLeafBlock(myNode.getFirstChildNode(), null));
  }

  @Override
  protected List<Block> buildChildren() {
    final List<Block> result = new ArrayList<>();
    final DefaultInjectedLanguageBlockBuilder builder = new BladeInjectedLanguageBlockBuilder(getSettings());
    // The null indent is the indent passed on to addInjectedLanguageBlocks for the injected
    // blocks.
    builder.addInjectedBlocks(result, myNode, getWrap(), getAlignment(), null);
    return result;
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    // No spacing rule is given between any two children.
    return null;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @NotNull
  @Override
  public CodeStyleSettings getSettings() {
    return mySettings;
  }

  /**
   * Injected language block builder that only builds blocks for the single injection shred lying inside the host node.
   */
  static class BladeInjectedLanguageBlockBuilder extends DefaultInjectedLanguageBlockBuilder {
    BladeInjectedLanguageBlockBuilder(@NotNull CodeStyleSettings settings) {
      super(settings);
    }

    /**
     * Returns true even when no block was added, for example when no formatter exists for the
     * language or no single matching piece is found.
     */
    @Override
    public boolean addInjectedBlocks(List<? super Block> result, ASTNode injectionHost, Wrap wrap, Alignment alignment, Indent indent) {
      final PsiElement psi = injectionHost.getPsi();
      final PsiFile file = psi.getContainingFile();
      // The callback runs once per injected file of this host and receives that file with all of
      // its injection places.
      InjectedLanguageManager.getInstance(file.getProject()).enumerateEx(psi, file, true, (injectedPsi, places) -> {
        final Language childLanguage = injectedPsi.getLanguage();
        // Languages without a registered formatting model builder are skipped without adding
        // blocks.
        FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forContext(childLanguage, psi);
        if (builder == null) {
          return;
        }

        // Keeps only the places whose host range marker lies inside this node's text range; places
        // without a marker are dropped.
        final List<PsiLanguageInjectionHost.Shred> shreds = ContainerUtil.filter(places,
                                                                                 place -> place.getHostRangeMarker() != null &&
                                                                                          injectionHost.getTextRange()
                                                                                            .contains(place.getHostRangeMarker()));
        // Zero or several matching pieces inside one node are not formatted at all.
        if (shreds.size() != 1) {
          return;
        }

        PsiLanguageInjectionHost.Shred shred = shreds.get(0);
        // Trims the piece's range by the lengths of its prefix and suffix, so only the text taken
        // from the host is formatted: a range of 10..30 with a 3-character prefix and a
        // 2-character suffix gives 13..28.
        final TextRange range = new TextRange(shred.getRange().getStartOffset() + shred.getPrefix().length(),
                                              shred.getRange().getEndOffset() - shred.getSuffix().length());

        // Offsets of the injected blocks are mapped back to the document through the host node's
        // start offset.
        addInjectedLanguageBlocks(result, injectedPsi, indent, injectionHost.getStartOffset(), range, places);
      });
      return true;
    }

    @Override
    public void addInjectedLanguageBlockWrapper(List<? super Block> result, ASTNode injectedNode, Indent indent, int offset, @Nullable TextRange range) {
      // Null ranges and injected nodes whose text is empty or only whitespace add no block.
      if (range == null || StringUtil.isEmptyOrSpaces(injectedNode.getText())) return;

      final PsiElement childPsi = injectedNode.getPsi();
      final Language childLanguage = childPsi.getLanguage();

      FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forContext(childLanguage, childPsi);
      if (builder == null) {
        return;
      }
      // The child model is built in REFORMAT mode over the trimmed range only, using this
      // builder's settings.
      FormattingContext context = FormattingContext.create(childPsi, range, getSettings(), FormattingMode.REFORMAT);
      FormattingModel childModel = builder.createModel(context);
      Block original = childModel.getRootBlock();
      // The child model's root block is wrapped so its offsets are shifted by the host offset.
      result.add(createInjectedBlock(injectedNode, original, indent, offset, range, childLanguage));
    }
  }
}
