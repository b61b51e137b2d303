/*
 * Per-project service that takes in external Zend Debugger connections. The inherited base class
 * does the scheduling, and this subclass only supplies the Zend driver.
 */
package com.jetbrains.php.debug.zend.connection;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.connection.PhpDebugExternalConnectionsProjectManager;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerDriver;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerExternalConnectionsProjectManager
  extends PhpDebugExternalConnectionsProjectManager<ZendDebuggerConnection> {

  public static ZendDebuggerExternalConnectionsProjectManager getInstance(Project project) {
    // Fetched from the project's service container, so callers share one instance per project.
    return project.getService(ZendDebuggerExternalConnectionsProjectManager.class);
  }

  public ZendDebuggerExternalConnectionsProjectManager(@NotNull Project project) {
    super(project);
  }

  @Override
  protected PhpDebugDriver<ZendDebuggerConnection> getDriver() {
    return ZendDebuggerDriver.INSTANCE;
  }
}
