/*
 * Adds the PHP files currently selected in the IDE to a quality tool's ignore list, then opens
 * that tool's ignore-files settings with those files selected. getSelectedFiles is the shared
 * filter: it keeps only PHP files not already ignored. update uses it to show or hide the action,
 * and actionPerformed uses it to pick the files to add. The subclass chooses the tool through
 * getQualityToolType, which also supplies the menu text.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpFileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Extends DumbAwareAction, so it stays available while indexing is in progress.
 */
public abstract class QualityToolAddToIgnoredAction extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    Collection<VirtualFile> selectedFiles = getSelectedFiles(dataContext);
    // The selection is re-filtered here rather than reused from update, so files ignored since the
    // menu was shown are skipped.
    if (selectedFiles.size() == 0) {
      return;
    }

    if (project != null) {
      QualityToolBlackList blackList = getQualityToolType(project).getQualityToolBlackList(project);
      // Adds all files first, then opens the settings, so the editor already lists the new entries
      // when selectFiles runs.
      selectedFiles.forEach(blackList::addFile);
      showConfigurable(project, selectedFiles);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Presentation presentation = e.getPresentation();
    // The action is hidden when the selection has no PHP files that are not yet ignored, or when
    // there is no project.
    if (getSelectedFiles(e.getDataContext()).size() == 0) {
      presentation.setVisible(false);
      return;
    }
    presentation.setVisible(true);
    final Project project = e.getProject();
    if (project != null) {
      // The action text is the tool's display name. With no project, the existing text is kept.
      presentation.setText(getQualityToolType(project).getDisplayName());
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Requests that update run on a background thread, which suits the file-type and ignore-list
    // checks in getSelectedFiles.
    return ActionUpdateThread.BGT;
  }

  /**
   * Returns an empty list when there is no project or no selected files. For example, selecting
   * a.php (already ignored), b.php and c.txt returns just b.php.
   */
  private @NotNull Collection<VirtualFile> getSelectedFiles(@NotNull DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) {
      return ContainerUtil.emptyList();
    }
    List<VirtualFile> filteredFiles = new ArrayList<>();
    VirtualFile[] selectedFiles = CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext);
    QualityToolBlackList qualityToolBlackList = getQualityToolType(project).getQualityToolBlackList(project);
    if (selectedFiles != null) {
      for (VirtualFile file : selectedFiles) {
        if (!qualityToolBlackList.containsFile(file) && FileTypeRegistry.getInstance().isFileOfType(file, PhpFileType.INSTANCE)) {
          filteredFiles.add(file);
        }
      }
    }
    return filteredFiles;
  }

  protected abstract @NlsActions.ActionText @NotNull QualityToolType getQualityToolType(Project project);

  private void showConfigurable(@NotNull Project project,
                                @NotNull Collection<VirtualFile> selectedFiles) {
    QualityToolsIgnoreFilesConfigurable qualityToolsIgnoreFilesConfigurable =
      new QualityToolsIgnoreFilesConfigurable(getQualityToolType(project), project);
    // Passes selectFiles as the callback, so the files just added are highlighted when the
    // settings editor opens.
    ShowSettingsUtil.getInstance().editConfigurable(project, qualityToolsIgnoreFilesConfigurable,
                                                    () -> qualityToolsIgnoreFilesConfigurable.selectFiles(selectedFiles));
  }
}
