// Stand-in for the IDE platform's OpenFileAction: opens a file of the disk in the project's editor.
package com.intellij.ide.actions;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenFileAction {
  private OpenFileAction() {
  }

  public static void openFile(@NotNull String filePath, @Nullable Project project) {
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
    if (file != null && project != null) FileEditorManager.getInstance(project).openFile(file, true);
  }
}
