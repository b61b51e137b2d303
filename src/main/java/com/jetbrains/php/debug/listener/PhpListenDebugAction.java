/*
 * Action that toggles debug-connection listening through the project's accepter service and shows
 * the current state. Its update runs on a background thread and switches the text and icon between
 * the stop and start variants according to isStarted. When not listening, it is enabled only if
 * Xdebug or Zend Debugger may accept external connections. In the main toolbar the icons are also
 * scaled for the new UI.
 */
package com.jetbrains.php.debug.listener;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.headertoolbar.TitleActionToolbarKt;
import com.intellij.ui.ExperimentalUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;

import org.jetbrains.annotations.NotNull;

public class PhpListenDebugAction extends AnAction implements DumbAware {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Without a project there is no service to toggle.
    if (project == null) {
      return;
    }

    PhpDebugExternalConnectionsAccepter.getInstance(project).doSwitch();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Project project = e.getProject();
    final Presentation presentation = e.getPresentation();

    // Hidden without a project because the listening state belongs to a project.
    if (project == null) {
      presentation.setVisible(false);
    }
    else {
      // The main toolbar gets the same presentation, plus icon scaling in the new UI.
      if ("MainToolbar".equals(e.getPlace())) {
        updateToolbar(project, presentation);
        if (ExperimentalUI.isNewUI()) {
          TitleActionToolbarKt.scalePresentationIcons(presentation);
        }
      }
      else {
        updatePresentation(project, presentation);
      }
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  private static void updateToolbar(@NotNull Project project, @NotNull Presentation presentation) {
    // Adds nothing to updatePresentation.
    updatePresentation(project, presentation);
  }

  private static void updatePresentation(@NotNull Project project, @NotNull Presentation presentation) {
    PhpDebugExternalConnectionsAccepter listener = PhpDebugExternalConnectionsAccepter.getInstance(project);
    presentation.setVisible(true);
    // While listening, the action stays enabled so it can be stopped even if both debuggers have
    // since been disallowed.
    if (listener.isStarted()) {
      presentation.setText(PhpBundle.messagePointer("debug.stop.listen.debug.connections"));
      presentation.setIcon(PhpIcons.LISTEN_DEBUG_ON);
      presentation.setEnabled(true);
    }
    else {
      PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(project).getState();
      if (state.isZendDebuggerCanAcceptExternalConnections() ||
          state.isXDebugCanAcceptExternalConnections()) {
        presentation.setEnabled(true);
      }
      else {
        presentation.setEnabled(false);
      }
      presentation.setText(PhpBundle.messagePointer("debug.start.listen.debug.connections"));
      presentation.setIcon(PhpIcons.LISTEN_DEBUG_OFF);
    }
  }
}
