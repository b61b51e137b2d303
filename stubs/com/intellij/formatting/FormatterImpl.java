// Stand-in for the IDE platform's formatter: lays out the leaf blocks of a formatting model by the blocks' spacing, indents and alignments.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class FormatterImpl {
  private FormatterImpl() {
  }

  private static final class Leaf {
    final Block block;
    final List<Block> path;
    final int indent;

    Leaf(Block block, List<Block> path, int indent) {
      this.block = block;
      this.path = path;
      this.indent = indent;
    }
  }

  /** Rewrites the white space between the leaf blocks that start inside the range. */
  public static void format(@NotNull FormattingModel model, @NotNull CommonCodeStyleSettings.IndentOptions options, @NotNull TextRange range) {
    List<Leaf> leaves = new ArrayList<>();
    collect(model.getRootBlock(), new ArrayList<>(), 0, options, leaves);
    CharSequence text = model.getText();
    List<TextRange> ranges = new ArrayList<>();
    List<String> spaces = new ArrayList<>();
    for (int i = 1; i < leaves.size(); i++) {
      Leaf prev = leaves.get(i - 1);
      Leaf cur = leaves.get(i);
      int start = prev.block.getTextRange().getEndOffset();
      int end = cur.block.getTextRange().getStartOffset();
      if (end < start || !range.contains(end) && end != range.getEndOffset()) continue;
      String old = text.subSequence(start, end).toString();
      if (!old.isBlank() && !old.isEmpty()) continue;
      String replacement = whiteSpace(prev, cur, old, text, options);
      if (replacement != null && !replacement.equals(old)) {
        ranges.add(new TextRange(start, end));
        spaces.add(replacement);
      }
    }
    for (int i = ranges.size() - 1; i >= 0; i--) model.replaceWhiteSpace(ranges.get(i), spaces.get(i));
    model.commitChanges();
  }

  private static void collect(Block block, List<Block> path, int offset, CommonCodeStyleSettings.IndentOptions options, List<Leaf> leaves) {
    Indent indent = block.getIndent();
    int own = path.isEmpty() || indent == null ? 0 : indent.getSize(options.INDENT_SIZE, options.CONTINUATION_INDENT_SIZE, options.LABEL_INDENT_SIZE);
    int blockOffset = indent != null && indent.isAbsolute() ? 0 : offset + own;
    List<Block> children = block.getSubBlocks();
    List<Block> myPath = new ArrayList<>(path);
    myPath.add(block);
    if (block.isLeaf() || children.isEmpty()) {
      leaves.add(new Leaf(block, myPath, blockOffset));
      return;
    }
    for (Block child : children) collect(child, myPath, blockOffset, options, leaves);
  }

  /** The spacing the nearest common parent gives between the subtrees holding the two leaves. */
  private static Spacing spacing(Leaf prev, Leaf cur) {
    int common = 0;
    while (common < prev.path.size() && common < cur.path.size() && prev.path.get(common) == cur.path.get(common)) common++;
    if (common == 0 || common >= prev.path.size() || common >= cur.path.size()) return null;
    return prev.path.get(common - 1).getSpacing(prev.path.get(common), cur.path.get(common));
  }

  private static String whiteSpace(Leaf prev, Leaf cur, String old, CharSequence text, CommonCodeStyleSettings.IndentOptions options) {
    Spacing spacing = spacing(prev, cur);
    int oldLineFeeds = (int)old.chars().filter(c -> c == '\n').count();
    if (spacing != null && spacing.isReadOnly()) return null;
    int lineFeeds;
    if (spacing == null) {
      lineFeeds = oldLineFeeds;
    }
    else {
      lineFeeds = spacing.shouldKeepLineFeeds() ? Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1) : 0;
      lineFeeds = Math.max(lineFeeds, spacing.getMinLineFeeds(text));
    }
    if (lineFeeds == 0) {
      if (spacing == null) return null;
      int oldSpaces = old.length();
      return " ".repeat(Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), oldSpaces)));
    }
    int column = cur.indent;
    Alignment alignment = cur.block.getAlignment();
    if (alignment != null && alignment.getColumn() >= 0) column = alignment.getColumn();
    else if (alignment != null) alignment.setColumn(column);
    return new IndentInfo(lineFeeds, column, 0).generateNewWhiteSpace(options);
  }
}
