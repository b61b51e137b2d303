// Stand-in for the IDE platform's HostPort: a host name and port.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public final class HostPort {
  private final String myHost;
  private final int myPort;

  public HostPort(@NotNull String host, int port) {
    myHost = host;
    myPort = port;
  }

  public @NotNull String getHost() { return myHost; }

  public int getPort() { return myPort; }

  @Override
  public boolean equals(Object o) { return o instanceof HostPort other && other.myHost.equals(myHost) && other.myPort == myPort; }

  @Override
  public int hashCode() { return myHost.hashCode() * 31 + myPort; }

  @Override
  public String toString() { return myHost + ":" + myPort; }
}
