// Stand-in for the IDE platform's EditorActionHandler: what an editor action (typing Enter, copy...) does in an editor.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorActionHandler {
  protected EditorActionHandler() {
  }

  /** Runs the action; subclasses do their work in doExecute. */
  public final void execute(@NotNull Editor editor, @Nullable Caret contextCaret, DataContext dataContext) {
    doExecute(editor, contextCaret, dataContext);
  }

  protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
    throw new UnsupportedOperationException(getClass().getName() + " does not implement doExecute");
  }

  public boolean isEnabled(@NotNull Editor editor, DataContext dataContext) {
    return true;
  }
}
