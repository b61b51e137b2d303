// Stand-in for the IDE platform's XDebugSessionListener: told when a debug session pauses, resumes or stops.
package com.intellij.xdebugger;

import java.util.EventListener;

public interface XDebugSessionListener extends EventListener {
  default void sessionPaused() { }

  default void sessionResumed() { }

  default void sessionStopped() { }

  default void stackFrameChanged() { }

  default void beforeSessionResume() { }

  default void settingsChanged() { }

  /** The user muted or unmuted all breakpoints. */
  default void breakpointsMuted(boolean muted) { }
}
