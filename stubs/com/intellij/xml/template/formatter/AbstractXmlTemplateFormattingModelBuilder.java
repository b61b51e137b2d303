// Stand-in for the IDE platform's AbstractXmlTemplateFormattingModelBuilder: formats a template file; template nodes give the blocks, markup text between them is laid out line by line, keeping its own relative indentation (no markup tree is built).
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.SyntheticBlock;
import com.intellij.psi.formatter.xml.XmlBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractXmlTemplateFormattingModelBuilder implements FormattingModelBuilder {
  protected abstract boolean isTemplateFile(PsiFile file);

  public abstract boolean isOuterLanguageElement(PsiElement element);

  public abstract boolean isMarkupLanguageElement(PsiElement element);

  protected abstract Block createTemplateLanguageBlock(ASTNode node, CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy,
                                                       Indent indent, @Nullable Alignment alignment, @Nullable Wrap wrap);

  @Override
  public @NotNull FormattingModel createModel(@NotNull FormattingContext formattingContext) {
    PsiFile file = formattingContext.getContainingFile();
    if (!isTemplateFile(file)) {
      PsiFile base = file.getViewProvider().getPsi(file.getViewProvider().getBaseLanguage());
      if (base != null && isTemplateFile(base)) file = base;
    }
    CodeStyleSettings settings = formattingContext.getCodeStyleSettings();
    // the root stands for the markup file (the template's, as no markup tree is built here): its children are the template's
    // top-level blocks and the markup between them, not indented
    Language dataLanguage = file.getViewProvider() instanceof TemplateLanguageFileViewProvider
                            ? ((TemplateLanguageFileViewProvider)file.getViewProvider()).getTemplateDataLanguage() : file.getLanguage();
    // The platform builds this root over the template data language's PSI file; here it spans the
    // template file, so the markup is found by walking the template tree.
    Block root = createDataLanguageRootBlock(file, dataLanguage, settings, new XmlFormattingPolicy(settings), file, Indent.getNoneIndent());
    return FormattingModelProvider.createFormattingModelForPsiFile(file, root, settings);
  }

  /** The root block of the markup: a markup block over the whole element. */
  public Block createDataLanguageRootBlock(PsiElement dataElement, Language language, CodeStyleSettings settings,
                                           XmlFormattingPolicy xmlFormattingPolicy, @NotNull PsiFile psiFile, Indent indent) {
    return createXmlBlock(dataElement.getNode(), null, null, xmlFormattingPolicy, indent, dataElement.getTextRange());
  }

  protected XmlBlock createXmlBlock(ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment, XmlFormattingPolicy policy,
                                    @Nullable Indent indent, @Nullable TextRange textRange) {
    return new TemplateXmlBlock(this, node, wrap, alignment, policy, indent, textRange);
  }

  protected SyntheticBlock createSyntheticBlock(List<Block> subBlocks, Block parent, Indent indent, XmlFormattingPolicy policy, Indent childIndent) {
    return new SyntheticBlock(subBlocks, parent, indent, policy, childIndent);
  }

  /** The file and range whose template blocks {@link #mergeWithTemplateBlocks} takes (the markup block being built; the host formats on one thread). */
  private PsiFile myMergeFile;
  private TextRange myMergeRange;

  /** The children of a markup block over a range of the template file: its markup and template blocks, in text order. */
  List<Block> buildDataLanguageChildren(@NotNull TemplateXmlBlock block) {
    PsiFile file = block.getNode().getPsi().getContainingFile();
    PsiFile base = file.getViewProvider().getPsi(file.getViewProvider().getBaseLanguage());
    if (base != null) file = base;
    XmlFormattingPolicy policy = block.getPolicy();
    List<Block> markup = new ArrayList<>();
    for (ASTNode node : topLevelNodes(file.getNode(), block.getTextRange())) {
      // a template language block lays out the markup among its children itself; another block leaves it to the markup
      if (isMarkup(node) ||
          !(createTemplateLanguageBlock(node, policy.getSettings(), policy, Indent.getNoneIndent(), null, null) instanceof TemplateLanguageBlock)) {
        addMarkupBlocks(node, markup, policy);
      }
    }
    myMergeFile = file;
    myMergeRange = block.getTextRange();
    try {
      return mergeWithTemplateBlocks(markup, policy.getSettings(), policy, Indent.getNoneIndent());
    }
    catch (FragmentedTemplateException e) {
      return markup;
    }
  }

  /** The blocks of the markup node, or of the markup nodes in the template node. */
  private void addMarkupBlocks(@NotNull ASTNode node, @NotNull List<Block> markup, @NotNull XmlFormattingPolicy policy) {
    if (isMarkup(node)) {
      Block markupBlock = createMarkupBlock(node, Indent.getNoneIndent(), policy);
      if (markupBlock != null) markup.add(markupBlock);
      return;
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) addMarkupBlocks(child, markup, policy);
  }

  /** The markup blocks with the template blocks of the range between them, in text order, then {@link #afterMerge}. */
  public List<Block> mergeWithTemplateBlocks(List<Block> markupBlocks, CodeStyleSettings settings, XmlFormattingPolicy xmlFormattingPolicy,
                                             Indent childrenIndent) throws FragmentedTemplateException {
    List<Block> merged = new ArrayList<>(markupBlocks);
    merged.addAll(buildTemplateLanguageBlocksInside(myMergeFile, myMergeRange, settings, xmlFormattingPolicy, childrenIndent));
    merged.sort(java.util.Comparator.comparingInt(b -> b.getTextRange().getStartOffset()));
    if (merged.isEmpty()) return merged; // nothing in the range (an empty file): nothing to regroup
    return afterMerge(merged, markupBlocks.isEmpty(), settings, xmlFormattingPolicy);
  }

  /** The blocks of the template nodes in the range: its top-level nodes that are not markup. */
  protected List<Block> buildTemplateLanguageBlocksInside(@NotNull PsiFile templateFile, @NotNull TextRange range, CodeStyleSettings settings,
                                                          XmlFormattingPolicy xmlFormattingPolicy, Indent childrenIndent)
    throws FragmentedTemplateException {
    List<Block> blocks = new ArrayList<>();
    for (ASTNode node : topLevelNodes(templateFile.getNode(), range)) {
      if (!isMarkup(node)) blocks.add(createTemplateLanguageBlock(node, settings, xmlFormattingPolicy, childrenIndent, null, null));
    }
    return blocks;
  }

  /** Regroups the merged blocks; {@code templateOnly} when there is no markup among them. */
  protected List<Block> afterMerge(List<Block> originalBlocks, boolean templateOnly, CodeStyleSettings settings,
                                   @NotNull XmlFormattingPolicy xmlFormattingPolicy) {
    return originalBlocks;
  }

  boolean isMarkup(@NotNull ASTNode node) {
    PsiElement psi = node.getPsi();
    return psi != null && (isMarkupLanguageElement(psi) || isOuterLanguageElement(psi));
  }

  /**
   * The non-blank child nodes in the range; the only one, where it spans the range and holds markup among its children (a
   * template file's one top-level group), stands for its children.
   */
  private List<ASTNode> topLevelNodes(@NotNull ASTNode parent, @NotNull TextRange range) {
    List<ASTNode> nodes = new ArrayList<>();
    for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getTextLength() == 0 || child.getText().isBlank() || !range.contains(child.getTextRange())) continue;
      nodes.add(child);
    }
    if (nodes.size() == 1 && nodes.get(0).getTextRange().equals(range)) {
      for (ASTNode c = nodes.get(0).getFirstChildNode(); c != null; c = c.getTreeNext()) {
        if (isMarkup(c)) return topLevelNodes(nodes.get(0), range);
      }
    }
    return nodes;
  }

  /**
   * The block of a markup (or outer-language) node: one block per non-blank line; the lines that start on a new line keep
   * their indentation relative to the least indented of them. Null for a node of white space only.
   */
  protected @Nullable Block createMarkupBlock(@NotNull ASTNode node, @Nullable Indent indent, @NotNull XmlFormattingPolicy policy) {
    String text = node.getText();
    int start = node.getStartOffset();
    int tabSize = policy.getSettings().getIndentOptions().TAB_SIZE;
    List<TextRange> lines = new ArrayList<>();
    List<Integer> columns = new ArrayList<>();
    int lineStart = 0;
    while (lineStart <= text.length()) {
      int lineEnd = text.indexOf('\n', lineStart);
      if (lineEnd < 0) lineEnd = text.length();
      int from = lineStart;
      int column = 0;
      while (from < lineEnd && (text.charAt(from) == ' ' || text.charAt(from) == '\t')) {
        column += text.charAt(from) == '\t' ? tabSize : 1;
        from++;
      }
      int to = lineEnd;
      while (to > from && Character.isWhitespace(text.charAt(to - 1))) to--;
      if (to > from) {
        lines.add(new TextRange(start + from, start + to));
        columns.add(lineStart == 0 ? firstLineColumn(node, column, tabSize) : column);
      }
      lineStart = lineEnd + 1;
    }
    if (lines.isEmpty()) return null;
    if (lines.size() == 1) return markupLine(node, lines.get(0), indent);
    int base = Integer.MAX_VALUE;
    for (int column : columns) if (column >= 0) base = Math.min(base, column);
    List<Block> children = new ArrayList<>();
    for (int i = 0; i < lines.size(); i++) {
      int column = columns.get(i);
      children.add(markupLine(node, lines.get(i), Indent.getSpaceIndent(column < 0 ? 0 : column - base)));
    }
    return createSyntheticBlock(children, null, indent, policy, Indent.getNoneIndent());
  }

  /** The column of a node's first line where only white space is before it on its line of the file, else -1. */
  private static int firstLineColumn(ASTNode node, int column, int tabSize) {
    CharSequence fileText = node.getPsi().getContainingFile().getNode().getChars();
    for (int i = node.getStartOffset() - 1; i >= 0 && fileText.charAt(i) != '\n'; i--) {
      if (fileText.charAt(i) != ' ' && fileText.charAt(i) != '\t') return -1;
      column += fileText.charAt(i) == '\t' ? tabSize : 1;
    }
    return column;
  }

  /** A line that is a tag on its own (nothing else of the file on its line) is a tag block. */
  private static Block markupLine(ASTNode node, TextRange line, @Nullable Indent indent) {
    CharSequence fileText = node.getPsi().getContainingFile().getNode().getChars();
    int before = line.getStartOffset();
    while (before > 0 && (fileText.charAt(before - 1) == ' ' || fileText.charAt(before - 1) == '\t')) before--;
    int after = line.getEndOffset();
    while (after < fileText.length() && (fileText.charAt(after) == ' ' || fileText.charAt(after) == '\t')) after++;
    boolean wholeLine = (before == 0 || fileText.charAt(before - 1) == '\n') && (after == fileText.length() || fileText.charAt(after) == '\n');
    return wholeLine && fileText.charAt(line.getStartOffset()) == '<' ? new TemplateXmlTagBlock(node, line, indent) : new TemplateXmlBlock(node, line, indent);
  }
}
