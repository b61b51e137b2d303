/*
 * Application-level service that owns the ZendDebuggerServer and supplies it to the base manager
 * through createServer.
 */
package com.jetbrains.php.debug.zend.connection;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.php.util.connection.ServerConnectionManager;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerServerConnectionManager extends ServerConnectionManager<ZendDebuggerServer> {
  public static ZendDebuggerServerConnectionManager getInstance() {
    return ApplicationManager.getApplication().getService(ZendDebuggerServerConnectionManager.class);
  }

  @Override
  @NotNull
  protected ZendDebuggerServer createServer() {
    // The manager itself is the parent disposable, so the server is disposed together with it.
    return new ZendDebuggerServer(this);
  }
}
