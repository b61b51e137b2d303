// Stand-in for the IDE platform's FileEditorManagerEvent: the selected editor tab changed.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class FileEditorManagerEvent extends EventObject {
  /**
   * Holds only the manager; the platform's event also gives the old and new file and editor.
   */
  public FileEditorManagerEvent(@NotNull FileEditorManager source) { super(source); }

  public @NotNull FileEditorManager getManager() { return (FileEditorManager)getSource(); }
}
