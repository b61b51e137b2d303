// Stand-in for the IDE platform's CodeFoldingSettings: which regions the editor folds when a file opens.
package com.intellij.codeInsight.folding;

import org.jetbrains.annotations.NotNull;

public class CodeFoldingSettings {
  private static final CodeFoldingSettings ourInstance = new CodeFoldingSettings();

  /**
   * One in-memory instance here. The platform's is an application service whose values are saved
   * between sessions.
   */
  public static @NotNull CodeFoldingSettings getInstance() { return ourInstance; }

  public boolean COLLAPSE_IMPORTS = true;
  public boolean COLLAPSE_METHODS = false;
  public boolean COLLAPSE_FILE_HEADER = true;
  public boolean COLLAPSE_DOC_COMMENTS = false;
  public boolean COLLAPSE_CUSTOM_FOLDING_REGIONS = false;
}
