// Stand-in for the IDE platform's SshException (a failed SSH connection or channel).
package com.intellij.ssh;

public class SshException extends RuntimeException {
  public SshException(String message, Throwable cause) { super(message, cause); }

  public SshException(String message) { super(message); }
}
