// Stand-in for the IDE platform's BaseConsoleExecuteActionHandler: runs what is typed into a language console.
package com.intellij.execution.console;

import org.jetbrains.annotations.NotNull;

public abstract class BaseConsoleExecuteActionHandler {
  private final boolean myPreserveMarkup;

  protected BaseConsoleExecuteActionHandler(boolean preserveMarkup) {
    myPreserveMarkup = preserveMarkup;
  }

  public boolean isPreserveMarkup() { return myPreserveMarkup; }

  public boolean isEmptyCommandExecutionAllowed() { return true; }

  /** Runs one input: the hook first, then the command unless it is empty and empty commands are refused. */
  public final void runExecuteAction(@NotNull LanguageConsoleView console, @NotNull String text) {
    if (!console.isEditable()) return;
    beforeExecution(console);
    if (text.isEmpty() && !isEmptyCommandExecutionAllowed()) return;
    execute(text, console);
  }

  protected void beforeExecution(@NotNull LanguageConsoleView console) { }

  protected abstract void execute(@NotNull String text, @NotNull LanguageConsoleView console);
}
