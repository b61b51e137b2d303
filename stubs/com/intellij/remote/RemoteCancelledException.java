// Stand-in for the IDE platform's RemoteCancelledException: a remote operation the user cancelled.
package com.intellij.remote;

public class RemoteCancelledException extends com.intellij.execution.ExecutionException {
  public RemoteCancelledException(String message) { super(message); }
}
