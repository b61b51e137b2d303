// Stand-in for the IDE platform's CopyAction: the editor's copy, with its setting for an empty selection.
package com.intellij.openapi.editor.actions;

public final class CopyAction {
  private CopyAction() { }

  /** Whether copy with nothing selected does nothing (instead of copying the caret line); the editor setting is a system property here. */
  public static boolean isSkipCopyPasteForEmptySelection() {
    return Boolean.getBoolean("editor.skip.copy.paste.for.empty.selection");
  }
}
