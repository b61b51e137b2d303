/*
 * Adds a menu action that creates composer.json in the single selected directory. update enables
 * and shows the action only when exactly one valid directory is selected and that directory has no
 * composer.json yet. actionPerformed then delegates file creation to ComposerUtils.initConfig
 * inside a write action.
 */
package com.jetbrains.php.composer.json;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerUtils;

import icons.PhpIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerJsonNewFileAction extends AnAction implements DumbAware {

  private static final Logger LOG = Logger.getInstance(ComposerJsonNewFileAction.class);

  public ComposerJsonNewFileAction() {
    super(PhpBundle.message("composer.json.file"), PhpBundle.message("creates.a.composer.json.file"), PhpIcons.Composer);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final PsiDirectory psiDir = getPsiDirectory(e);
    // Returns silently when there is no single valid selected directory, without relying on the
    // result of update.
    if (psiDir == null || !psiDir.isValid()) return;
    try {
      // initConfig runs under a write action, and any RuntimeException is logged instead of
      // reaching the caller.
      ApplicationManager.getApplication().runWriteAction(() -> ComposerUtils.initConfig(psiDir.getVirtualFile(), e.getProject(), this));
    }
    catch (RuntimeException ex) {
      LOG.error("Cannot create composer.json", ex);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    boolean available = false;
    final Project project = e.getProject();

    if (project != null) {
      final PsiDirectory psiDir = getPsiDirectory(e);

      if (psiDir != null && psiDir.isValid()) {
        final VirtualFile virtualDir = psiDir.getVirtualFile();

        // findChild returns null only when the directory has no composer.json, so an existing file
        // hides the action.
        if (virtualDir.isValid() && virtualDir.isDirectory() && virtualDir.findChild("composer.json") == null) {
          available = true;
        }
      }
    }
    e.getPresentation().setEnabledAndVisible(available);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update only reads the data context and the virtual file system, so it runs on a background
    // thread.
    return ActionUpdateThread.BGT;
  }

  private static @Nullable PsiDirectory getPsiDirectory(AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view != null) {
      PsiDirectory[] directories = view.getDirectories();
      // Zero or several selected directories give null, which disables and hides the action.
      if (directories.length == 1) {
        return directories[0];
      }
    }
    return null;
  }
}
