// Stand-in for the IDE platform's SshTunnelAlreadyRegisteredException.
package com.intellij.ssh;

public class SshTunnelAlreadyRegisteredException extends SshException {
  public SshTunnelAlreadyRegisteredException(int localPort) { super("Local tunnel on port " + localPort + " is already registered"); }
}
