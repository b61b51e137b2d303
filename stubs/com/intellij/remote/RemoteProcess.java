// Stand-in for the IDE platform's RemoteProcess: a process that runs on another machine.
package com.intellij.remote;

public abstract class RemoteProcess extends Process {
  /** Ends the remote process with everything it started; false when that is not possible. */
  public abstract boolean killProcessTree();

  public boolean isDisconnected() { return false; }
}
