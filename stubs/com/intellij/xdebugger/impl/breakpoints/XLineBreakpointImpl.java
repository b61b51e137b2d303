// Stand-in for the IDE platform's XLineBreakpointImpl: a breakpoint on a line (zero-based) of a file given by URL.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLineBreakpointImpl<P extends XBreakpointProperties> extends XBreakpointBase<P> implements XLineBreakpoint<P> {
  private final XLineBreakpointType<P> myType;
  private final String myFileUrl;
  private final int myLine;
  private boolean myTemporary;

  public XLineBreakpointImpl(@NotNull XLineBreakpointType<P> type, @NotNull String fileUrl, int line, @Nullable P properties, boolean temporary) {
    super(type, properties);
    myType = type;
    myFileUrl = fileUrl;
    myLine = line;
    myTemporary = temporary;
  }

  @Override public int getLine() { return myLine; }
  @Override public @NotNull String getFileUrl() { return myFileUrl; }
  @Override public @NotNull String getPresentableFilePath() { return VirtualFileManager.extractPath(myFileUrl); }
  @Override public @NotNull String getShortFilePath() {
    String path = getPresentableFilePath();
    return path.substring(path.lastIndexOf('/') + 1);
  }
  @Override public boolean isTemporary() { return myTemporary; }
  @Override public void setTemporary(boolean temporary) { myTemporary = temporary; }
  @Override public @NotNull XLineBreakpointType<P> getType() { return myType; }

  @Override
  public @Nullable XSourcePosition getSourcePosition() {
    return XDebuggerUtil.getInstance().createPosition(VirtualFileManager.getInstance().findFileByUrl(myFileUrl), myLine);
  }

  @Override
  public String toString() { return getPresentableFilePath() + ":" + (myLine + 1); }
}
