// Stand-in for the IDE platform's SshSessionKey: who connects to which host and port, the key of a shared SSH session.
package com.intellij.ssh;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class SshSessionKey {
  private final String myUser;
  private final String myHost;
  private final int myPort;

  public SshSessionKey(@NotNull String user, @NotNull String host, int port) {
    myUser = user;
    myHost = host;
    myPort = port;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SshSessionKey key && myPort == key.myPort && myUser.equals(key.myUser) && myHost.equals(key.myHost);
  }

  @Override
  public int hashCode() { return Objects.hash(myUser, myHost, myPort); }

  @Override
  public String toString() { return myUser + "@" + myHost + ":" + myPort; }
}
