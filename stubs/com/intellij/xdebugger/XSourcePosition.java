// Stand-in for the IDE platform's XSourcePosition: a line (zero-based) and offset in a file.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface XSourcePosition {
  int getLine();

  int getOffset();

  @NotNull VirtualFile getFile();
}
