// Stand-in for the Node.js plug-in's NodeCommandLineOwner: a run state that knows its command line and can fold it in the console.
package com.intellij.javascript.nodejs.debug;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import org.jetbrains.annotations.NotNull;

public interface NodeCommandLineOwner {
  void foldCommandLine(@NotNull ConsoleView view, @NotNull ProcessHandler processHandler);
}
