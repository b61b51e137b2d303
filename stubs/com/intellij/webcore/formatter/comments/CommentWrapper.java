// Stand-in for the IDE platform's CommentWrapper: wraps doc comment lines that run past the right margin.
package com.intellij.webcore.formatter.comments;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CommentWrapper {
  private CommentWrapper() { }

  /** The comment with its too long lines broken at spaces, or null when no line needed wrapping. */
  public static @Nullable String wrapCommentLines(@NotNull DocCommentLineDataBuilder builder, int rightMargin) {
    boolean changed = false;
    List<String> result = new ArrayList<>();
    for (DocCommentLineDataBuilder.LineData line : builder.getLines()) {
      if (line.prefix == null || line.prefix.length() + line.text.length() <= rightMargin) {
        result.add(line.prefix == null ? line.text : line.prefix + line.text);
        continue;
      }
      String continuation = line.prefix;
      if (builder.isAlignTags() && line.text.startsWith("@")) {
        int tagEnd = line.text.indexOf(' ');
        if (tagEnd > 0) continuation = line.prefix + " ".repeat(tagEnd + 1);
      }
      String prefix = line.prefix;
      String rest = line.text;
      while (prefix.length() + rest.length() > rightMargin) {
        int limit = rightMargin - prefix.length();
        int cut = limit > 0 && limit < rest.length() ? rest.lastIndexOf(' ', limit) : -1;
        if (cut <= 0) break;
        result.add(prefix + rest.substring(0, cut));
        rest = rest.substring(cut + 1).stripLeading();
        prefix = continuation;
        changed = true;
      }
      result.add(prefix + rest);
    }
    return changed ? String.join("\n", result) : null;
  }
}
