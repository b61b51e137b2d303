// Stand-in for the IDE platform's DocCommentLineDataBuilder: the lines of a doc comment, split into their leading "*" part and their text.
package com.intellij.webcore.formatter.comments;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocCommentLineDataBuilder {
  private static final Pattern BODY_LINE = Pattern.compile("^(\\s*\\*(?!/)\\s?)(.*)$");

  /** One line of the comment: its prefix (indent, "*" and one space) and its text; a line without "*" has a null prefix. */
  public static final class LineData {
    public final String prefix;
    public final String text;

    LineData(String prefix, String text) {
      this.prefix = prefix;
      this.text = text;
    }
  }

  private final List<LineData> myLines = new ArrayList<>();
  private final boolean myAlignTags;

  public DocCommentLineDataBuilder(@NotNull PsiElement comment, boolean alignTags, @NotNull CommonCodeStyleSettings settings) {
    myAlignTags = alignTags;
    for (String line : comment.getText().split("\n", -1)) {
      Matcher matcher = BODY_LINE.matcher(line);
      myLines.add(matcher.matches() ? new LineData(matcher.group(1), matcher.group(2)) : new LineData(null, line));
    }
  }

  public @NotNull List<LineData> getLines() { return myLines; }

  /** Whether continuation lines of a tag line are indented to the text after the tag name. */
  public boolean isAlignTags() { return myAlignTags; }
}
