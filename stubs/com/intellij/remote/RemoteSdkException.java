// Stand-in for the IDE platform's RemoteSdkException: a failure to reach or use a remote interpreter.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;

public class RemoteSdkException extends ExecutionException {
  public RemoteSdkException(String message) { super(message); }

  public RemoteSdkException(String message, Throwable cause) { super(message, cause); }

  public RemoteSdkException(Throwable cause) { super(cause); }
}
