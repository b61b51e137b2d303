// Stand-in for the IDE platform's EditorWindow: a window of editor tabs.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class EditorWindow {
  private final FileEditorManager myManager;

  public EditorWindow(@NotNull FileEditorManager manager) {
    myManager = manager;
  }

  public void closeFile(@NotNull VirtualFile file) {
    myManager.closeFile(file);
  }

  public VirtualFile @NotNull [] getFiles() {
    return myManager.getOpenFiles();
  }
}
