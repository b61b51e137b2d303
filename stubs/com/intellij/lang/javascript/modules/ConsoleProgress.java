// Stand-in for the IDE platform's ConsoleProgress: the progress line of a console running a process (nothing to show without a screen).
package com.intellij.lang.javascript.modules;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.NotNull;

public final class ConsoleProgress {
  private ConsoleProgress() { }

  public static void install(@NotNull ConsoleView console, @NotNull ProcessHandler processHandler) {
  }
}
