/*
 * Context action that switches selected phar archives between excluded from and included in the
 * project. `update` hides the action unless `getPhars` resolves every selected file to an archive
 * root and all those roots share one exclusion state. In that case it labels the action "include"
 * or "exclude". `actionPerformed` repeats the same `getPhars` resolution and flips the state of
 * every root, using the first one as the reference. Both rely on `getPhars` returning either null
 * or a non-empty array.
 */
package com.jetbrains.php.phar;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnorePharAction extends AnAction {
  public IgnorePharAction() {
    super(PhpBundle.messagePointer("phar.exclude.or.include.into.project.action.title"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Starts hidden, so each early return below leaves the action invisible.
    e.getPresentation().setVisible(false);
    Project project = e.getProject();
    if (project == null) {
      return;
    }
    VirtualFile[] selectedFiles = getPhars(e);
    if (selectedFiles == null) {
      return;
    }
    PharLibraryManager manager = PharLibraryManager.getInstance(project);
    // The first root's state is the reference; any root that differs ends `update` with the action
    // hidden, so one click never includes some archives while excluding others.
    boolean isExcluded = manager.isExcluded(selectedFiles[0]);
    for (var selectedFile: selectedFiles) {
      if (isExcluded != manager.isExcluded(selectedFile)) {
        return;
      }
    }
    String text = isExcluded
                  ? PhpBundle.message("phar.include.into.project.action.title")
                  : PhpBundle.message("phar.exclude.from.project.action.title");
    e.getPresentation().setText(text);
    e.getPresentation().setVisible(true);
  }

  /**
   * All-or-nothing: a single directory, non-phar file or unresolvable root rejects the whole
   * selection with null. Otherwise it returns a non-empty array of archive roots in selection
   * order.
   */
  private static VirtualFile @Nullable [] getPhars(AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    VirtualFile[] selectedFiles = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext);
    if (selectedFiles == null || selectedFiles.length == 0) {
      return null;
    }
    for (var selectedFile: selectedFiles) {
      if (selectedFile.isDirectory() || !PharFileType.isPhar(selectedFile)) {
        return null;
      }
    }

    PharFileSystem pharFileSystem = PharFileSystem.getInstance();
    VirtualFile[] result = new VirtualFile[selectedFiles.length];
    for (int i = 0; i < selectedFiles.length; i++) {
      // Maps the local archive file to its root in the phar file system.
      VirtualFile pharFile = pharFileSystem.getRootByLocal(selectedFiles[i]);
      if (pharFile == null) {
        return null;
      }
      result[i] = pharFile;
    }

    return result;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) {
      return;
    }
    VirtualFile[] virtualFiles = getPhars(e);
    if (virtualFiles == null) {
      return;
    }
    PharLibraryManager manager = PharLibraryManager.getInstance(project);
    // The new state is the opposite of the first root's state, and it is applied to the whole
    // array in one call.
    boolean newValue = !manager.isExcluded(virtualFiles[0]);
    manager.setExcluded(virtualFiles, newValue);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // `update` runs on a background thread.
    return ActionUpdateThread.BGT;
  }
}
