// Stand-in for the IDE platform's ConsoleViewUtil: sets an editor up to show console output.
package com.intellij.execution.impl;

import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;

public final class ConsoleViewUtil {
  private ConsoleViewUtil() { }

  /** Makes the editor a console: read-only for the user (the folding outline and line markers are not drawn here). */
  public static void setupConsoleEditor(@NotNull EditorEx editor, boolean foldingOutlineShown, boolean lineMarkerAreaShown) {
    editor.setViewer(true);
  }
}
