// Stand-in for the IDE platform's ConsoleView: a console that shows text and the output of an attached process.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;

public interface ConsoleView extends ExecutionConsole {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);

  void clear();

  void attachToProcess(@NotNull ProcessHandler processHandler);

  void addMessageFilter(@NotNull Filter filter);

  /**
   * The link is dropped and only its text is printed, unlike the platform's consoles.
   */
  default void printHyperlink(@NotNull String hyperlinkText, HyperlinkInfo info) { print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT); }

  default void scrollTo(int offset) { }

  default void setOutputPaused(boolean value) { }

  default boolean isOutputPaused() { return false; }

  default boolean hasDeferredOutput() { return false; }

  default void performWhenNoDeferredOutput(@NotNull Runnable runnable) { runnable.run(); }

  default void setHelpId(@NotNull String helpId) { }

  default int getContentSize() { return 0; }

  default boolean canPause() { return false; }

  default void requestScrollingToEnd() { }
}
