// Stand-in for the IDE platform's XBreakpointManagerImpl: keeps the project's breakpoints and tells the running sessions about changes.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.breakpoints.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class XBreakpointManagerImpl implements XBreakpointManager {
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<>();
  private final List<Consumer<XBreakpoint<?>>> myAddedListeners = new CopyOnWriteArrayList<>();
  private final List<Consumer<XBreakpoint<?>>> myRemovedListeners = new CopyOnWriteArrayList<>();

  /** Listeners (the running sessions) told when a breakpoint is added or removed. */
  public void addListeners(@NotNull Consumer<XBreakpoint<?>> added, @NotNull Consumer<XBreakpoint<?>> removed) {
    myAddedListeners.add(added);
    myRemovedListeners.add(removed);
  }

  public void removeListeners(@NotNull Consumer<XBreakpoint<?>> added, @NotNull Consumer<XBreakpoint<?>> removed) {
    myAddedListeners.remove(added);
    myRemovedListeners.remove(removed);
  }

  @Override
  public <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type, @NotNull String fileUrl, int line, @Nullable T properties) {
    return addLineBreakpoint(type, fileUrl, line, properties, false);
  }

  @Override
  public <T extends XBreakpointProperties> @NotNull XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type, @NotNull String fileUrl, int line, @Nullable T properties, boolean temporary) {
    return add(new XLineBreakpointImpl<>(type, fileUrl, line, properties, temporary));
  }

  @Override
  public <T extends XBreakpointProperties> @NotNull XBreakpoint<T> addBreakpoint(@NotNull XBreakpointType<XBreakpoint<T>, T> type, @Nullable T properties) {
    return add(new XBreakpointBase<>(type, properties));
  }

  /**
   * Breakpoints live in memory only; the platform's manager also saves them with the project.
   */
  private <B extends XBreakpoint<?>> B add(B breakpoint) {
    myBreakpoints.add(breakpoint);
    myAddedListeners.forEach(listener -> listener.accept(breakpoint));
    return breakpoint;
  }

  @Override
  public void removeBreakpoint(@NotNull XBreakpoint<?> breakpoint) {
    if (myBreakpoints.remove(breakpoint)) myRemovedListeners.forEach(listener -> listener.accept(breakpoint));
  }

  @Override
  public XBreakpoint<?> @NotNull [] getAllBreakpoints() { return myBreakpoints.toArray(new XBreakpoint<?>[0]); }

  @Override
  @SuppressWarnings("unchecked")
  public <B extends XBreakpoint<?>> @NotNull Collection<? extends B> getBreakpoints(@NotNull Class<? extends XBreakpointType<B, ?>> typeClass) {
    List<B> result = new ArrayList<>();
    for (XBreakpoint<?> breakpoint : myBreakpoints) {
      if (typeClass.isInstance(breakpoint.getType())) result.add((B)breakpoint);
    }
    return result;
  }
}
