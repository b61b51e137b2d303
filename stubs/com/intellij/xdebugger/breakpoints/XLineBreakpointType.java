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

  /** One kind of breakpoint that can be put at a position (for example on the line, or on a lambda in it). */
  public abstract static class XLineBreakpointVariant {
    private final XLineBreakpointType<?> myType;

    protected XLineBreakpointVariant() { this(null); }

    protected XLineBreakpointVariant(@Nullable XLineBreakpointType<?> type) { myType = type; }

    public @NotNull String getText() { return myType == null ? "" : myType.getTitle(); }

    public abstract @Nullable Icon getIcon();

    public @Nullable com.intellij.openapi.util.TextRange getHighlightRange() { return null; }

    public abstract @Nullable XBreakpointProperties createProperties();
  }


  /** The kinds of breakpoint that can be put at the position (for example on the line or on a lambda in it). */
  public @NotNull java.util.List<? extends XLineBreakpointVariant> computeVariants(@NotNull Project project,
                                                                                                      @NotNull com.intellij.xdebugger.XSourcePosition position) {
    return java.util.Collections.emptyList();
  }

  public @NotNull org.jetbrains.concurrency.Promise<java.util.List<? extends XLineBreakpointVariant>> computeVariantsAsync(@NotNull Project project,
                                                                                                                         @NotNull com.intellij.xdebugger.XSourcePosition position) {
    org.jetbrains.concurrency.AsyncPromise<java.util.List<? extends XLineBreakpointVariant>> promise = new org.jetbrains.concurrency.AsyncPromise<>();
    promise.setResult(computeVariants(project, position));
    return promise;
  }
}
