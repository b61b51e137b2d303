/*
 * Per-project service that binds the generic external-connections manager to Xdebug by supplying
 * the shared XdebugDriver; getInstance fetches it from the project's service container.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.connection.PhpDebugExternalConnectionsProjectManager;
import com.jetbrains.php.debug.xdebug.debugger.XdebugDriver;

import org.jetbrains.annotations.NotNull;

public class XdebugExternalConnectionsProjectManager extends PhpDebugExternalConnectionsProjectManager<XdebugConnection> {
  public static XdebugExternalConnectionsProjectManager getInstance(Project project) {
    return project.getService(XdebugExternalConnectionsProjectManager.class);
  }

  public XdebugExternalConnectionsProjectManager(@NotNull Project project) {
    super(project);
  }

  @Override
  protected PhpDebugDriver<XdebugConnection> getDriver() {
    // One shared driver instance serves every project.
    return XdebugDriver.INSTANCE;
  }
}
