// Stand-in for the IDE platform's SshProcess: a remote process over an SSH channel of type T.
package com.intellij.ssh.process;

public abstract class SshProcess<T> extends com.intellij.remote.RemoteProcess {
  /** Ends the remote process with everything it started; false when that is not possible. */
  public abstract boolean killProcessTree();
}
