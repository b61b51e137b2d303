// Stand-in for the IDE platform's EditorSettings: per-editor view options.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isUseSoftWraps();

  void setUseSoftWraps(boolean use);

  boolean isLineNumbersShown();

  void setLineNumbersShown(boolean shown);

  boolean isFoldingOutlineShown();

  void setFoldingOutlineShown(boolean shown);

  boolean isWhitespacesShown();

  void setWhitespacesShown(boolean shown);

  int getTabSize(com.intellij.openapi.project.Project project);

  /** Whether renaming a variable edits it in place in the editor (the default) rather than in a dialog. */
  boolean isVariableInplaceRenameEnabled();

  void setVariableInplaceRenameEnabled(boolean enabled);
}
