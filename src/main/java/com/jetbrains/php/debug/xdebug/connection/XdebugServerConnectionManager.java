/*
 * Application-wide service that creates the Xdebug server for the shared connection manager,
 * passing itself as the server's parent Disposable.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.php.util.connection.ServerConnectionManager;

import org.jetbrains.annotations.NotNull;

public class XdebugServerConnectionManager extends ServerConnectionManager<XdebugServer> {

  public static XdebugServerConnectionManager getInstance() {
    return ApplicationManager.getApplication().getService(XdebugServerConnectionManager.class);
  }

  @NotNull
  @Override
  protected XdebugServer createServer() {
    return new XdebugServer(this);
  }
}
