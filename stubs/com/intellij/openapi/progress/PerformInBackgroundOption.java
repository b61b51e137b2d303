// Stand-in for the IDE platform's PerformInBackgroundOption: whether a task starts in the background.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  PerformInBackgroundOption DEAF = () -> false;
  PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;

  boolean shouldStartInBackground();
}
