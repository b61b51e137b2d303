// Stand-in for the IDE platform's XLineBreakpointType: a kind of breakpoint put on source lines.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<XLineBreakpoint<P>, P> {
  protected XLineBreakpointType(@NotNull String id, @NotNull String title) { super(id, title); }

  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) { return false; }

  public abstract @Nullable P createBreakpointProperties(@NotNull VirtualFile file, int line);

  @Override
  public @NotNull String getDisplayText(XLineBreakpoint<P> breakpoint) {
    return breakpoint.getShortFilePath() + ":" + (breakpoint.getLine() + 1);
  }

  public String getShortText(XLineBreakpoint<P> breakpoint) { return getDisplayText(breakpoint); }

  public abstract class XLineBreakpointVariant {
    public abstract @NotNull String getText();

    public abstract @Nullable Icon getIcon();

    public abstract @Nullable P createProperties();
  }
}
