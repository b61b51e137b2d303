// Stand-in for the IDE platform's PtyCommandLine: a command line meant for a terminal; here the process is started with plain pipes.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PtyCommandLine extends GeneralCommandLine {
  private boolean myUseCygwinLaunch;
  private boolean myConsoleMode = true;
  private int myInitialColumns = -1;
  private int myInitialRows = -1;

  public PtyCommandLine() { }

  public PtyCommandLine(@NotNull List<String> command) { super(command); }

  public PtyCommandLine(@NotNull GeneralCommandLine original) {
    withExePath(original.getExePath());
    withParameters(original.getParametersList().getList());
    withWorkDirectory(original.getWorkDirectory());
    withEnvironment(original.getEnvironment());
    withParentEnvironmentType(original.getParentEnvironmentType());
    withCharset(original.getCharset());
    withRedirectErrorStream(original.isRedirectErrorStream());
  }

  /**
   * Always false in this stub; in the IDE platform the answer depends on its settings.
   */
  public static boolean isEnabled() { return false; }

  public @NotNull PtyCommandLine withUseCygwinLaunch(boolean useCygwinLaunch) { myUseCygwinLaunch = useCygwinLaunch; return this; }

  public @NotNull PtyCommandLine withConsoleMode(boolean consoleMode) { myConsoleMode = consoleMode; return this; }

  public boolean isConsoleMode() { return myConsoleMode; }

  public @NotNull PtyCommandLine withInitialColumns(int initialColumns) { myInitialColumns = initialColumns; return this; }

  public @NotNull PtyCommandLine withInitialRows(int initialRows) { myInitialRows = initialRows; return this; }
}
