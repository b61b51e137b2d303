/*
 * Reloads an XModel-based profiler view when its action fires. The model's files are marked dirty
 * and refreshed from disk in the background. The view's editor file is then closed in the current
 * window, and the files are analyzed again.
 */
package com.jetbrains.php.profiler.ui.xmodel;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.profiler.xdebug.XdebugAnalyzeProfilerSnapshotAction;
import com.jetbrains.php.profiler.xdebug.model2.XModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

class XProfilerViewReloadListener implements ActionListener {
  final XModel model;
  final Project project;
  final VirtualFile file;
  final XProfilerView xProfilerView;

  XProfilerViewReloadListener(XProfilerView xProfilerView, XModel model, Project project, VirtualFile file) {
    this.xProfilerView = xProfilerView;
    this.model = model;
    this.project = project;
    this.file = file;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    // One set feeds both the refresh and the later re-analysis, so the files read again are
    // exactly those just refreshed.
    final Set<VirtualFile> virtualFiles = model.getVirtualFiles();
    final VirtualFile[] virtualFilesArray = virtualFiles.toArray(VirtualFile.EMPTY_ARRAY);
    VfsUtil.markDirty(true, true, virtualFilesArray);
    // The runnable is the refresh's completion callback; putting the close and re-analysis there
    // keeps them after the refresh.
    LocalFileSystem.getInstance().refreshFiles(virtualFiles, true, true, () -> {
      final FileEditorManagerEx fileEditorManager = FileEditorManagerEx.getInstanceEx(project);
      EditorWindow editorWindow = fileEditorManager.getCurrentWindow();
      editorWindow.closeFile(file);
      XdebugAnalyzeProfilerSnapshotAction.processFiles(project, virtualFilesArray);
    });
  }
}
