// Stand-in for the IDE platform's ServerRuntimeException: a failure reported by a deployment server (e.g. a Docker engine).
package com.intellij.remoteServer.util;

public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(String message) {
    super(message);
  }

  public ServerRuntimeException(Throwable cause) {
    super(cause);
  }
}
