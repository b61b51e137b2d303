// Stand-in for the IDE platform's Attachment: a named piece of text sent along with an error report.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public class Attachment {
  public static final Attachment[] EMPTY_ARRAY = new Attachment[0];
  private final String myPath;
  private final String myContent;

  public Attachment(@NotNull String path, @NotNull String content) {
    myPath = path;
    myContent = content;
  }

  public @NotNull String getPath() { return myPath; }
  public @NotNull String getDisplayText() { return myContent; }
}
