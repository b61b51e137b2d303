// Stand-in for the IDE platform's XLineBreakpoint: a breakpoint on a line (zero-based) of a file given by URL.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();

  @NotNull String getFileUrl();

  @NotNull String getPresentableFilePath();

  @NotNull String getShortFilePath();

  boolean isTemporary();

  void setTemporary(boolean temporary);

  @Override
  @NotNull XLineBreakpointType<P> getType();
}
