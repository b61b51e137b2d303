// Stand-in for the IDE platform's XSourcePosition: a line (zero-based) and offset in a file.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface XSourcePosition {
  int getLine();

  int getOffset();

  @NotNull VirtualFile getFile();

  static boolean isOnTheSameLine(@org.jetbrains.annotations.Nullable XSourcePosition position1, @org.jetbrains.annotations.Nullable XSourcePosition position2) {
    return position1 != null && position2 != null && position1.getFile().equals(position2.getFile()) && position1.getLine() == position2.getLine();
  }
}
