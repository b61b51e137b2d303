// Stand-in for the IDE platform's CommandLineUtil: quoting of command-line arguments.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public final class CommandLineUtil {
  private CommandLineUtil() { }

  /** The argument as one word for a POSIX shell: unchanged when it holds only safe characters, else single-quoted. */
  public static @NotNull String posixQuote(@NotNull String argument) {
    if (!argument.isEmpty() && argument.matches("[A-Za-z0-9_@%+=:,./-]+")) return argument;
    return "'" + argument.replace("'", "'\"'\"'") + "'";
  }
}
