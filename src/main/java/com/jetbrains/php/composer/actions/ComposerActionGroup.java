/*
 * Groups the Composer actions. In editor and project-view popups the group is enabled and visible
 * only for a file named composer.json; everywhere else it is always shown.
 */
package com.jetbrains.php.composer.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ComposerActionGroup extends DefaultActionGroup implements DumbAware {

  @Override
  public void update(@NotNull AnActionEvent e) {
    boolean enabled = true;
    String place = e.getPlace();
    // These place names are compared as literal strings; any other popup place keeps the group
    // visible.
    if ("EditorPopup".equals(place) || "ProjectViewPopup".equals(place)) {
      VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
      enabled = file != null && "composer.json".equals(file.getName());
    }

    e.getPresentation().setEnabledAndVisible(enabled);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
