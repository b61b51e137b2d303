// Stand-in for the IDE platform's Progressive: work that reports to a progress indicator.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.NotNull;

public interface Progressive {
  void run(@NotNull ProgressIndicator indicator);
}
