/*
 * Startup activity, allowed during indexing, that asks the accepter to resume listening when the
 * saved state says it was on.
 */
package com.jetbrains.php.debug.listener;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

public class PhpListenDebugRestoringActivity implements StartupActivity.DumbAware {

  @Override
  public void runActivity(@NotNull Project project) {
    PhpDebugExternalConnectionsAccepter listenDebugListener = PhpDebugExternalConnectionsAccepter.getInstance(project);
    listenDebugListener.restoreListeningState();
  }
}
