// Stand-in for the IDE platform's FileEditorManagerEx: the editor tabs of a project with their window.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class FileEditorManagerEx extends FileEditorManager {
  private final EditorWindow myWindow = new EditorWindow(this);

  public static @NotNull FileEditorManagerEx getInstanceEx(@NotNull Project project) {
    return (FileEditorManagerEx)getInstance(project);
  }

  /** The window holding the tabs (this host has one). */
  public @NotNull EditorWindow getCurrentWindow() {
    return myWindow;
  }
}
