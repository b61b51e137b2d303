// Stand-in for the IDE platform's OpenFileAction: opens a file of the disk in the project's editor (a text editor for a file with text).
package com.intellij.ide.actions;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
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
    // A file with text opens in a text editor, which is then the selected one.
    if (file != null && project != null && FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file), true) == null) {
      FileEditorManager.getInstance(project).openFile(file, true);
    }
  }
}
