// Stand-in for the IDE platform's DaemonCodeAnalyzerSettings: the editor's code-analysis settings.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.NotNull;

public class DaemonCodeAnalyzerSettings {
  private static final DaemonCodeAnalyzerSettings ourInstance = new DaemonCodeAnalyzerSettings();

  public int AUTOREPARSE_DELAY = 300;
  public boolean SHOW_ADD_IMPORT_HINTS = true;
  public boolean SHOW_METHOD_SEPARATORS = false;
  public boolean SUPPRESS_WARNINGS = true;

  public static @NotNull DaemonCodeAnalyzerSettings getInstance() { return ourInstance; }
}
