/*
 * Describes where a breakpoint applies as a type plus a display string; the line subclass also
 * keeps the decoded file path and line number.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbgpBreakpointPosition {
  private final String myType;
  private final String myPresentation;

  protected DbgpBreakpointPosition(@Nullable String type, @Nullable String presentation) {
    myType = type;
    myPresentation = presentation;
  }

  public String getType() {
    return myType;
  }

  public String getPresentation() {
    return myPresentation;
  }

  public static class DbgpLineBreakpointPosition extends DbgpBreakpointPosition {
    private final String myFilePath;
    private final int myLine;

    public String getFilePath() {
      return myFilePath;
    }

    public int getLine() {
      return myLine;
    }

    protected DbgpLineBreakpointPosition(@Nullable String filePath, int line) {
      super("line", decode(filePath) + ":" + line);
      myFilePath = decode(filePath);
      myLine = line;
    }

    @NotNull
    private static String decode(String filePath) {
      // Null or empty URLs become '<undefined>' instead of being converted.
      return StringUtil.isNotEmpty(filePath) ? VfsUtilCore.urlToPath(filePath) : "<undefined>";
    }

    @NotNull
    public static String encode(@NotNull String path, int line) {
      return path + ":" + line;
    }
  }
}
