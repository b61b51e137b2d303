// Stand-in for the IDE platform's FileEditorManager: the files open in a project's editor tabs (this host shows no editors).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FileEditorManager {
  private static final Key<FileEditorManager> KEY = Key.create("stand-in FileEditorManager");
  private final List<VirtualFile> myOpenFiles = new ArrayList<>();
  private VirtualFile mySelected;

  public static @NotNull FileEditorManager getInstance(@NotNull Project project) {
    synchronized (FileEditorManager.class) {
      FileEditorManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new FileEditorManager();
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  /** Opens the file in a tab (or selects its tab when already open). */
  public synchronized FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    if (!myOpenFiles.contains(file)) myOpenFiles.add(file);
    mySelected = file;
    return FileEditor.EMPTY_ARRAY;
  }

  public synchronized void closeFile(@NotNull VirtualFile file) {
    myOpenFiles.remove(file);
    if (file.equals(mySelected)) mySelected = myOpenFiles.isEmpty() ? null : myOpenFiles.get(myOpenFiles.size() - 1);
  }

  public synchronized boolean isFileOpen(@NotNull VirtualFile file) { return myOpenFiles.contains(file); }

  public synchronized VirtualFile @NotNull [] getOpenFiles() { return myOpenFiles.toArray(VirtualFile.EMPTY_ARRAY); }

  public synchronized VirtualFile @NotNull [] getSelectedFiles() {
    return mySelected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{mySelected};
  }

  public synchronized @Nullable VirtualFile getSelectedFile() { return mySelected; }

  /** The text editor of the selected tab; this host shows no editors, so there is none. */
  public @Nullable com.intellij.openapi.editor.Editor getSelectedTextEditor() { return null; }
}
