// Stand-in for the IDE platform's formatter: lays out the leaf blocks of a formatting model by the blocks' spacing, indents, alignments and wraps.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FormatterImpl {
  private FormatterImpl() {
  }

  /** A block on the path to the leaf being laid out: whether it starts a line and the column its lines are indented to. */
  private static final class Frame {
    final Block block;
    final Frame parent;
    Boolean startsLine;
    int offset;

    Frame(Block block, Frame parent) {
      this.block = block;
      this.parent = parent;
    }

    /**
     * The column that children of this block are indented from: its own when it starts a line or its indent is enforced to its
     * children, else that of the nearest block that does.
     */
    int childBase() {
      return parent == null || Boolean.TRUE.equals(startsLine) || block.getIndent() != null && block.getIndent().isEnforceIndentToChildren()
             ? offset : parent.childBase();
    }
  }

  /** One layout pass over the leaves; the white space it gives between them, and the columns aligned blocks take. */
  private static final class Layout {
    final CharSequence text;
    final CommonCodeStyleSettings.IndentOptions options;
    final TextRange range;
    final int rightMargin;
    /** The wraps that broke a line before one of their blocks. */
    final java.util.Set<Wrap> wrapped = new java.util.HashSet<>();
    /** Columns of the alignments from the pass before (the widest column of their blocks that do not start a line). */
    final Map<Alignment, Integer> targets;
    final Map<Alignment, Integer> columns = new HashMap<>();
    final Map<Alignment, Integer> widest = new HashMap<>();
    /** The line of the last block of each alignment: only the first block of an alignment on a line is lined up. */
    final Map<Alignment, Integer> lines = new HashMap<>();
    int line;
    final List<TextRange> ranges = new ArrayList<>();
    final List<String> spaces = new ArrayList<>();
    final List<Frame> path = new ArrayList<>();
    List<Frame> prevPath;
    Block prevLeaf;
    int column;

    Layout(CharSequence text, CommonCodeStyleSettings.IndentOptions options, TextRange range, int rightMargin, Map<Alignment, Integer> targets) {
      this.text = text;
      this.options = options;
      this.range = range;
      this.rightMargin = rightMargin;
      this.targets = targets;
    }

    void visit(Block block) {
      Frame frame = new Frame(block, path.isEmpty() ? null : path.get(path.size() - 1));
      if (frame.parent == null) {
        frame.startsLine = true;
      }
      path.add(frame);
      List<Block> children = block.getSubBlocks();
      if (block.isLeaf() || children.isEmpty()) leaf(block);
      else for (Block child : children) visit(child);
      path.remove(path.size() - 1);
    }

    private void leaf(Block leaf) {
      int start = leaf.getTextRange().getStartOffset();
      int gapStart = prevLeaf == null ? start : prevLeaf.getTextRange().getEndOffset();
      boolean afterLineBreak = gapStart == 0 || gapStart <= text.length() && text.charAt(gapStart - 1) == '\n';
      String old = gapStart <= start ? text.subSequence(gapStart, start).toString() : null;
      boolean laidOut = old != null && old.isBlank() && prevLeaf != null && (range.contains(start) || start == range.getEndOffset());
      Spacing spacing = laidOut ? spacing() : null;
      if (spacing != null && spacing.isReadOnly()) laidOut = false;
      int oldLineFeeds = old == null ? 0 : (int)old.chars().filter(c -> c == '\n').count();
      int lineFeeds = oldLineFeeds;
      if (laidOut && spacing != null) {
        // a token that ends with a line break (a line comment, a closing tag) holds the first one
        int tokenBreak = afterLineBreak && gapStart > 0 ? 1 : 0;
        lineFeeds = spacing.shouldKeepLineFeeds() ? Math.min(oldLineFeeds + tokenBreak, spacing.getKeepBlankLines() + 1) : 0;
        lineFeeds = Math.max(0, Math.max(lineFeeds, spacing.getMinLineFeeds(text)) - tokenBreak);
      }
      if (laidOut && lineFeeds == 0 && !afterLineBreak && wraps(start, spacing == null ? old.length() : spacing.getMinSpaces())) lineFeeds = 1;
      boolean startsLine = lineFeeds > 0 || afterLineBreak;
      for (Frame frame : path) {
        if (frame.startsLine == null) {
          frame.startsLine = startsLine;
          frame.offset = offset(frame);
        }
      }
      int oldColumn = column + (old == null ? 0 : old.length());
      if (old != null && old.lastIndexOf('\n') >= 0) oldColumn = columnOf(old.substring(old.lastIndexOf('\n') + 1));
      else if (afterLineBreak) oldColumn = columnOf(old == null ? "" : old);
      if (startsLine) line++;
      // Only block starts are lined up here, whatever the alignment's anchor; the platform lines
      // up block ends for Anchor.RIGHT.
      Alignment alignment = alignment(start);
      if (alignment != null && Integer.valueOf(line).equals(lines.put(alignment, line))) alignment = null;
      int newColumn;
      String replacement = null;
      if (!laidOut) {
        newColumn = oldColumn;
      }
      else if (startsLine) {
        newColumn = path.get(path.size() - 1).offset;
        Integer aligned = alignment == null ? null : aligned(alignment);
        if (aligned != null) newColumn = aligned;
        replacement = "\n".repeat(lineFeeds) + new IndentInfo(0, newColumn, 0).generateNewWhiteSpace(options);
      }
      else if (spacing == null) {
        newColumn = oldColumn;
        Integer target = alignment == null ? null : targets.get(alignment);
        if (target != null && target > newColumn) {
          replacement = old + " ".repeat(target - newColumn);
          newColumn = target;
        }
      }
      else {
        int spaceCount = Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), old.length()));
        Integer target = alignment == null ? null : targets.get(alignment);
        if (target != null && target > column + spaceCount) spaceCount = target - column;
        replacement = " ".repeat(spaceCount);
        newColumn = column + spaceCount;
      }
      if (alignment != null) {
        columns.putIfAbsent(alignment, newColumn);
        if (!startsLine) widest.merge(alignment, newColumn, Math::max);
      }
      if (replacement != null && !replacement.equals(old)) {
        ranges.add(new TextRange(gapStart, start));
        spaces.add(replacement);
      }
      CharSequence leafText = text.subSequence(start, Math.max(start, Math.min(leaf.getTextRange().getEndOffset(), text.length())));
      int lastBreak = lastIndexOf(leafText, '\n');
      if (lastBreak < 0) {
        column = newColumn + leafText.length();
      }
      else {
        line += (int)leafText.chars().filter(c -> c == '\n').count();
        int delta = startsLine ? newColumn - oldColumn : 0;
        if (delta != 0) shiftInnerLines(start, leafText, delta);
        column = columnOf(leafText.subSequence(lastBreak + 1, leafText.length()));
        if (column > 0 && !leafText.subSequence(lastBreak + 1, leafText.length()).toString().isBlank()) column = Math.max(0, column + delta);
      }
      prevLeaf = leaf;
      prevPath = new ArrayList<>(path);
    }

    /**
     * Whether the wrap of the outermost block that starts with this leaf breaks the line before it: always, or where the
     * block's first line would pass the right margin (and, chopping down, once the wrap broke before one of its blocks).
     */
    private boolean wraps(int start, int spaces) {
      Frame first = null;
      for (Frame frame : path) {
        if (frame.parent != null && frame.block.getTextRange().getStartOffset() == start && frame.block.getWrap() != null) {
          first = frame;
          break;
        }
      }
      if (first == null) return false;
      Wrap wrap = first.block.getWrap();
      boolean wraps;
      switch (wrap.getType()) {
        case ALWAYS: wraps = true; break;
        case CHOP_DOWN_IF_LONG: if (wrapped.contains(wrap)) { wraps = true; break; }
        case NORMAL: {
          TextRange blockRange = first.block.getTextRange();
          int end = blockRange.getStartOffset();
          while (end < blockRange.getEndOffset() && end < text.length() && text.charAt(end) != '\n') end++;
          wraps = column + spaces + end - blockRange.getStartOffset() > rightMargin;
          break;
        }
        default: wraps = false;
      }
      if (wraps) {
        wrapped.add(wrap);
        for (Wrap parent = wrap.getParentWrap(); parent != null; parent = parent.getParentWrap()) wrapped.add(parent);
      }
      return wraps;
    }

    /** The column a block's lines are indented to, from its parent's and its own indent. */
    private int offset(Frame frame) {
      if (frame.parent == null) return 0;
      Indent indent = frame.block.getIndent();
      if (indent == null) return frame.parent.childBase();
      int size = indent.getSize(options.INDENT_SIZE, options.CONTINUATION_INDENT_SIZE, options.LABEL_INDENT_SIZE);
      if (indent.isAbsolute()) return size;
      return (indent.isRelativeToDirectParent() ? frame.parent.offset : frame.parent.childBase()) + size;
    }

    /** The alignment of the outermost block that starts with this leaf. */
    private Alignment alignment(int start) {
      for (Frame frame : path) {
        if (frame.parent != null && frame.block.getTextRange().getStartOffset() == start && frame.block.getAlignment() != null) {
          return frame.block.getAlignment();
        }
      }
      return null;
    }

    /** The column of an alignment's blocks: the widest column from the pass before, else that of its first block. */
    private Integer aligned(Alignment alignment) {
      Integer target = targets.get(alignment);
      if (target != null) return target;
      Integer column = columns.get(alignment);
      if (column == null && alignment.getParentAlignment() != null) column = columns.get(alignment.getParentAlignment());
      return column;
    }

    /** The spacing the nearest common parent gives between the subtrees holding the two leaves. */
    private Spacing spacing() {
      int common = 0;
      while (common < prevPath.size() && common < path.size() && prevPath.get(common).block == path.get(common).block) common++;
      if (common == 0 || common >= prevPath.size() || common >= path.size()) return null;
      return prevPath.get(common - 1).block.getSpacing(prevPath.get(common).block, path.get(common).block);
    }

    /** Moves the lines of a leaf after its first by the columns its first line moved, where they start with white space. */
    private void shiftInnerLines(int start, CharSequence leafText, int delta) {
      for (int i = 0; i < leafText.length(); i++) {
        if (leafText.charAt(i) != '\n' || i + 1 >= leafText.length()) continue;
        int from = i + 1;
        int to = from;
        while (to < leafText.length() && (leafText.charAt(to) == ' ' || leafText.charAt(to) == '\t')) to++;
        if (to == leafText.length() || leafText.charAt(to) == '\n') continue;
        int indent = Math.max(0, columnOf(leafText.subSequence(from, to)) + delta);
        ranges.add(new TextRange(start + from, start + to));
        spaces.add(new IndentInfo(0, indent, 0).generateNewWhiteSpace(options));
      }
    }

    private int columnOf(CharSequence indent) {
      int column = 0;
      for (int i = 0; i < indent.length(); i++) column += indent.charAt(i) == '\t' ? options.TAB_SIZE : 1;
      return column;
    }

    private static int lastIndexOf(CharSequence text, char c) {
      for (int i = text.length() - 1; i >= 0; i--) if (text.charAt(i) == c) return i;
      return -1;
    }
  }

  /**
   * The columns a new line at the offset is indented to, as the editor asks on Enter: the innermost block around the offset gives
   * the new child's attributes, counted from the indent of the line where that block starts (the root's children from column 0).
   */
  public static int getNewLineIndent(@NotNull FormattingModel model, @NotNull CommonCodeStyleSettings.IndentOptions options, int offset) {
    Block parent = model.getRootBlock();
    int index = 0;
    for (Block block = parent; block != null; ) {
      List<Block> children = block.getSubBlocks();
      Block inner = null;
      int i = 0;
      while (i < children.size() && children.get(i).getTextRange().getEndOffset() <= offset) i++;
      if (i < children.size() && children.get(i).getTextRange().getStartOffset() < offset && !children.get(i).getSubBlocks().isEmpty()) {
        inner = children.get(i);
      }
      parent = block;
      index = i;
      block = inner;
    }
    // DELEGATE_TO_PREV_CHILD and DELEGATE_TO_NEXT_CHILD carry no indent here, so they give the
    // parent's line indent; the platform takes the indent from the previous or next child. The
    // attributes' alignment is ignored, unlike the platform.
    ChildAttributes attributes = parent.getChildAttributes(index);
    CharSequence text = model.getText();
    int start = parent.getTextRange().getStartOffset(), lineStart = start;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int base = 0;
    for (int i = lineStart; i < start && (text.charAt(i) == ' ' || text.charAt(i) == '\t'); i++) base += text.charAt(i) == '\t' ? options.TAB_SIZE : 1;
    Indent indent = attributes.getChildIndent();
    if (parent == model.getRootBlock() || indent == null) return parent == model.getRootBlock() ? 0 : base;
    int size = indent.getSize(options.INDENT_SIZE, options.CONTINUATION_INDENT_SIZE, options.LABEL_INDENT_SIZE);
    return indent.isAbsolute() ? size : base + size;
  }

  /**
   * Rewrites the white space between the leaf blocks that start inside the range, breaking lines where wraps ask. A second
   * pass lines up the aligned blocks that do not start a line at the widest column the first pass gave them.
   */
  public static void format(@NotNull FormattingModel model, @NotNull CommonCodeStyleSettings.IndentOptions options, @NotNull TextRange range,
                            int rightMargin) {
    Layout first = new Layout(model.getText(), options, range, rightMargin, Map.of());
    first.visit(model.getRootBlock());
    Layout layout = first.widest.isEmpty() ? first : new Layout(model.getText(), options, range, rightMargin, first.widest);
    if (layout != first) layout.visit(model.getRootBlock());
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < layout.ranges.size(); i++) order.add(i);
    order.sort((a, b) -> Integer.compare(layout.ranges.get(b).getStartOffset(), layout.ranges.get(a).getStartOffset()));
    for (int i : order) model.replaceWhiteSpace(layout.ranges.get(i), layout.spaces.get(i));
    model.commitChanges();
  }
}
