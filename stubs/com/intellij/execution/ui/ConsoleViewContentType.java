// Stand-in for the IDE platform's ConsoleViewContentType: the kind of a piece of console text.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT");
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT");
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT");
  public static final String NORMAL_OUTPUT_KEY = "CONSOLE_NORMAL_OUTPUT";
  public static final String ERROR_OUTPUT_KEY = "CONSOLE_ERROR_OUTPUT";
  public static final String SYSTEM_OUTPUT_KEY = "CONSOLE_SYSTEM_OUTPUT";

  private final String myName;

  protected ConsoleViewContentType(@NotNull String name) { myName = name; }

  public static @NotNull ConsoleViewContentType getConsoleViewType(@NotNull Key<?> processOutputType) {
    if (processOutputType == ProcessOutputTypes.STDERR) return ERROR_OUTPUT;
    if (processOutputType == ProcessOutputTypes.SYSTEM) return SYSTEM_OUTPUT;
    return NORMAL_OUTPUT;
  }

  @Override
  public String toString() { return myName; }
}
