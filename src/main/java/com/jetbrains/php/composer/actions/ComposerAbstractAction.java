/*
 * Base class for actions that run on a project's composer.json. update enables the action only
 * when a live, non-default project and a config file are found, and in popups it also hides the
 * action otherwise. actionPerformed resolves the same file and calls act. act first asks
 * ComposerDataService for a valid configuration, then saves the file's unsaved document, and then
 * calls the subclass's doPerformAction. In main-menu and action-search places the file comes from
 * the service's configured path; elsewhere it comes from the selected file, which must be named
 * composer.json.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.ComposerDataService;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ComposerAbstractAction extends AnAction implements DumbAware {

  public ComposerAbstractAction() {
    this(null, null);
  }

  public ComposerAbstractAction(@Nullable @NlsActions.ActionText String text, @Nullable @NlsActions.ActionDescription String description) {
    super(text, description, null);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Updates run on a background thread, so the file lookups in getConfigFile happen off the UI
    // thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    final Project project = getValidProject(dataContext);
    boolean enabled = project != null;
    if (enabled) {
      enabled = getConfigFile(project, dataContext, e.getPlace()) != null;
    }
    e.getPresentation().setEnabled(enabled);
    String place = e.getPlace();
    // In popup menus an unusable action is hidden; in other places it stays visible but disabled.
    if (ActionPlaces.isPopupPlace(place)) {
      e.getPresentation().setVisible(enabled);
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    final Project project = getValidProject(dataContext);
    final VirtualFile configFile = getConfigFile(project, dataContext, e.getPlace());
    if (project != null && configFile != null) {
      act(project, configFile, e.getPlace());
    }
  }

  /**
   * Stops without running anything when the service reports that no valid configuration is
   * available. Saving the document before doPerformAction means the file on disk holds the
   * editor's latest edits.
   */
  public final void act(@NotNull Project project, @NotNull final VirtualFile configFile, @NotNull final String placeForStatistics) {
    ComposerDataService service = ComposerDataService.getInstance(project);

    if (!service.askForValidConfigurationIfNeeded()) {
      return;
    }

    FileDocumentManager documentManager = FileDocumentManager.getInstance();
    Document document = documentManager.getDocument(configFile);
    if (document != null) {
      documentManager.saveDocument(document);
    }

    doPerformAction(project, configFile, placeForStatistics);
  }

  protected abstract void doPerformAction(@NotNull Project project, @NotNull VirtualFile configFile, @NotNull String placeForStatistics);

  @Nullable
  private VirtualFile getConfigFile(Project project, DataContext dataContext, @Nullable String place) {
    // In allowed places the selection is ignored: an unset or unresolvable configured path gives
    // null, with no fallback to the selected file.
    if (isAllowedPlace(place)){
      String configPath = ComposerDataService.getInstance(project).getConfigPath();
      if (configPath != null) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(configPath);
        if (file != null) {
          return file;
        }
      }
      return null;
    }

    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    if (file != null && "composer.json".equals(file.getName())) {
      return file;
    }

    return null;
  }

  /**
   * Subclasses override this to change which places use the configured path instead of the
   * selection.
   */
  protected boolean isAllowedPlace(@Nullable String place) {
    return ActionPlaces.isMainMenuOrActionSearch(place);
  }

  @Nullable
  static Project getValidProject(DataContext dataContext) {
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // The default project counts as invalid as well, so update disables the action there.
    return (project == null || project.isDisposed() || project.isDefault()) ? null : project;
  }

  /**
   * Refreshes the parent folder without recursion, then refreshes composer.lock (if present) and
   * the config file, and finally runs afterRefresh. The lock file is looked up only after the
   * folder refresh, so a newly created lock file is included.
   */
  public static void refreshConfigAndLockFiles(@NotNull VirtualFile configFile, @Nullable Runnable afterRefresh) {
    final VirtualFile parent = configFile.getParent();
    parent.refresh(true, false, () -> {
      ArrayList<VirtualFile> filesToRefresh = new ArrayList<>();
      VirtualFile lockFile = parent.findChild("composer.lock");
      if (lockFile != null) {
        filesToRefresh.add(lockFile);
      }
      filesToRefresh.add(configFile);

      LocalFileSystem.getInstance().refreshFiles(
        filesToRefresh, true, false, afterRefresh
      );
    });
  }
}
