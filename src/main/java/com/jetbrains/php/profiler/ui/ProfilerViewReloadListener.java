/*
 * Reloads a profiler snapshot when its action fires. The snapshot's files are marked dirty and
 * refreshed from disk in the background. Only after the refresh finishes is the view's file closed
 * in the current editor window and the files analyzed again.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.profiler.ProfilerModelWrapper;
import com.jetbrains.php.profiler.xdebug.XdebugAnalyzeProfilerSnapshotAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

class ProfilerViewReloadListener implements ActionListener {
  final ProfilerModelWrapper modelWrapper;
  final Project project;
  final VirtualFile file;
  final ProfilerView profilerView;

  ProfilerViewReloadListener(ProfilerView profilerView, ProfilerModelWrapper wrapper, Project project, VirtualFile file) {
    this.profilerView = profilerView;
    this.modelWrapper = wrapper;
    this.project = project;
    this.file = file;
  }
  @Override
  public void actionPerformed(ActionEvent e) {
    // Taken from the wrapper's current model. One set feeds both the refresh and the later
    // re-analysis, so the files read again are exactly those just refreshed.
    final Set<VirtualFile> virtualFiles = modelWrapper.getModel().getVirtualFiles();
    final VirtualFile[] virtualFilesArray = virtualFiles.toArray(VirtualFile.EMPTY_ARRAY);
    VfsUtil.markDirty(true, true, virtualFilesArray);
    // The runnable is the completion callback of the asynchronous recursive refresh, so closing
    // and re-processing happen only after the files are reloaded.
    LocalFileSystem.getInstance().refreshFiles(virtualFiles, true, true, () -> {
      final FileEditorManagerEx fileEditorManager = FileEditorManagerEx.getInstanceEx(project);
      EditorWindow editorWindow = fileEditorManager.getCurrentWindow();
      editorWindow.closeFile(file);
      XdebugAnalyzeProfilerSnapshotAction.processFiles(project, virtualFilesArray);
    });
  }
}
