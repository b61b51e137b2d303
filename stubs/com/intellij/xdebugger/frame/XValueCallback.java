// Stand-in for the IDE platform's XValueCallback: tells of a failed computation.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public interface XValueCallback {
  void errorOccurred(@NotNull String errorMessage);
}
