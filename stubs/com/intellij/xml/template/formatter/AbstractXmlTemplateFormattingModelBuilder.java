// Stand-in for the IDE platform's AbstractXmlTemplateFormattingModelBuilder: formats a template file; template nodes give the blocks, markup text between them is laid out line by line, keeping its own relative indentation.
package com.intellij.xml.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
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
    // the root stands for the markup file: the template's top-level constructs are not indented
    ASTNode fileNode = file.getNode();
    List<Block> children = TemplateLanguageBlock.buildChildren(this, fileNode, settings, new XmlFormattingPolicy(settings), child -> Indent.getNoneIndent());
    Block root = new MarkupBlock(fileNode.getTextRange(), Indent.getNoneIndent(), children);
    return FormattingModelProvider.createFormattingModelForPsiFile(file, root, settings);
  }

  /**
   * The block of a markup (or outer-language) node: one block per non-blank line; the lines that start on a new line keep
   * their indentation relative to the least indented of them. Null for a node of white space only.
   */
  protected @Nullable Block createMarkupBlock(@NotNull ASTNode node, @Nullable Indent indent, @NotNull CodeStyleSettings settings) {
    String text = node.getText();
    int start = node.getStartOffset();
    int tabSize = settings.getIndentOptions().TAB_SIZE;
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
        columns.add(lineStart == 0 ? -1 : column);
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
    return new MarkupBlock(new TextRange(lines.get(0).getStartOffset(), lines.get(lines.size() - 1).getEndOffset()), indent, children);
  }

  /** A line that is a tag on its own (nothing else of the file on its line) is a tag block. */
  private static Block markupLine(ASTNode node, TextRange line, @Nullable Indent indent) {
    CharSequence fileText = node.getPsi().getContainingFile().getViewProvider().getContents();
    int before = line.getStartOffset();
    while (before > 0 && (fileText.charAt(before - 1) == ' ' || fileText.charAt(before - 1) == '\t')) before--;
    int after = line.getEndOffset();
    while (after < fileText.length() && (fileText.charAt(after) == ' ' || fileText.charAt(after) == '\t')) after++;
    boolean wholeLine = (before == 0 || fileText.charAt(before - 1) == '\n') && (after == fileText.length() || fileText.charAt(after) == '\n');
    return wholeLine && fileText.charAt(line.getStartOffset()) == '<' ? new TemplateXmlTagBlock(line, indent) : new TemplateXmlBlock(line, indent);
  }

  /** The lines of one markup node. */
  private static final class MarkupBlock implements Block {
    private final TextRange myRange;
    private final Indent myIndent;
    private final List<Block> myChildren;

    MarkupBlock(TextRange range, Indent indent, List<Block> children) {
      myRange = range;
      myIndent = indent;
      myChildren = children;
    }

    @Override public @NotNull TextRange getTextRange() { return myRange; }
    @Override public @NotNull List<Block> getSubBlocks() { return myChildren; }
    @Override public @Nullable Wrap getWrap() { return null; }
    @Override public @Nullable Indent getIndent() { return myIndent; }
    @Override public @Nullable Alignment getAlignment() { return null; }
    @Override public @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) { return null; }
    @Override public @NotNull ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }
    @Override public boolean isIncomplete() { return false; }
    @Override public boolean isLeaf() { return false; }
  }
}
