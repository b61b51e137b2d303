// Stand-in for the IDE platform's StartMarkAction: the mark a refactoring in progress leaves on its editor.
package com.intellij.openapi.command.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public final class StartMarkAction {
  private static final Map<Editor, StartMarkAction> ourActive = new WeakHashMap<>();
  private final String myCommandName;

  private StartMarkAction(String commandName) {
    myCommandName = commandName;
  }

  /** The refactoring already in progress in the editor, or null when a new one may start. */
  public static synchronized @Nullable StartMarkAction canStart(@NotNull Editor editor) {
    // Always null in this stub, since nothing here records a mark.
    return ourActive.get(editor);
  }

  public @Nullable String getCommandName() {
    return myCommandName;
  }
}
