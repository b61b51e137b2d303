// Stand-in for the IDE platform's ProgressIndicatorBase: a progress indicator that keeps its text, fraction and cancel state.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.EmptyProgressIndicator;

public class ProgressIndicatorBase extends EmptyProgressIndicator {
  public ProgressIndicatorBase() { }

  /**
   * Ignores reusable; the platform restarts only reusable indicators after stop.
   */
  public ProgressIndicatorBase(boolean reusable) { }
}
