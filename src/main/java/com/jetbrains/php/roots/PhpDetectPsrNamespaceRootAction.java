/*
 * Runs PSR namespace-root detection on the current project and reports the outcome in a
 * notification. Both the message and the link text depend on whether any new roots were found.
 * Outside PhpStorm, the message also gets an extra note about viewing the configuration.
 */
package com.jetbrains.php.roots;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;

public class PhpDetectPsrNamespaceRootAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // With no project in the event, there is nothing to scan or notify, so the action does
    // nothing.
    if (project == null) {
      return;
    }

    boolean detected = PhpPsrNamespaceRootDetector.detectNamespaceRoots(project);
    String message = detected
                     ? PhpBundle.message("actions.detect.namespace.roots.finished")
                     : PhpBundle.message("actions.detect.namespace.roots.no.new.roots.detected");
    // The extra sentence is appended only when the IDE is not PhpStorm.
    if (!PlatformUtils.isPhpStorm()) {
      message += " " + PhpBundle.message("actions.detect.namespace.roots.idea.view.configuration");
    }

    String title = PhpBundle.message("actions.detect.namespace.roots.notification.title");
    // When roots were found, the link offers to view the configuration; otherwise it points to
    // manual configuration. Both are built by the same createViewAction.
    String actionText = detected
                        ? PhpBundle.message("actions.detect.namespace.roots.view.configuration")
                        : PhpBundle.message("actions.detect.namespace.roots.manual.configuration");
    PhpPsrNamespaceNotifier.showNotification(
      project,
      title,
      message,
      PhpPsrNamespaceNotifier.createViewAction(project, actionText)
    );
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update checks for this action are scheduled on a background thread rather than the UI
    // thread.
    return ActionUpdateThread.BGT;
  }
}
