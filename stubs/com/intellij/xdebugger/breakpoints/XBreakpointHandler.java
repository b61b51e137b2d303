// Stand-in for the IDE platform's XBreakpointHandler: a debug process's side of the breakpoints of one type.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public abstract class XBreakpointHandler<B extends XBreakpoint<?>> {
  private final Class<? extends XBreakpointType<B, ?>> myBreakpointTypeClass;

  protected XBreakpointHandler(@NotNull Class<? extends XBreakpointType<B, ?>> breakpointTypeClass) {
    myBreakpointTypeClass = breakpointTypeClass;
  }

  public final @NotNull Class<? extends XBreakpointType<B, ?>> getBreakpointTypeClass() { return myBreakpointTypeClass; }

  public abstract void registerBreakpoint(@NotNull B breakpoint);

  public abstract void unregisterBreakpoint(@NotNull B breakpoint, boolean temporary);
}
