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

  /** The breakpoint of the type on the line of the file, or null. */
  default <P extends XBreakpointProperties> @org.jetbrains.annotations.Nullable XLineBreakpoint<P> findBreakpointAtLine(@NotNull XLineBreakpointType<P> type,
                                                                                                                     @NotNull com.intellij.openapi.vfs.VirtualFile file,
                                                                                                                     int line) {
    for (XBreakpoint<?> breakpoint : getAllBreakpoints()) {
      if (breakpoint instanceof XLineBreakpoint<?> lineBreakpoint && lineBreakpoint.getType() == type && lineBreakpoint.getLine() == line &&
          lineBreakpoint.getFileUrl().equals(file.getUrl())) {
        @SuppressWarnings("unchecked") XLineBreakpoint<P> result = (XLineBreakpoint<P>)lineBreakpoint;
        return result;
      }
    }
    return null;
  }
}
