// Stand-in for the IDE platform's XBreakpointManager: the project's breakpoints.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface XBreakpointManager {
  <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type, @NotNull String fileUrl, int line, @Nullable T properties);

  <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type, @NotNull String fileUrl, int line, @Nullable T properties, boolean temporary);

  <T extends XBreakpointProperties> @NotNull XBreakpoint<T> addBreakpoint(@NotNull XBreakpointType<XBreakpoint<T>, T> type, @Nullable T properties);

  void removeBreakpoint(@NotNull XBreakpoint<?> breakpoint);

  XBreakpoint<?> @NotNull [] getAllBreakpoints();

  <B extends XBreakpoint<?>> @NotNull Collection<? extends B> getBreakpoints(@NotNull Class<? extends XBreakpointType<B, ?>> typeClass);
}
