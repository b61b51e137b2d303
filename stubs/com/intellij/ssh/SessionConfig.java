// Stand-in for the IDE platform's SessionConfig: the settings an SSH session is opened with (credentials and connection timeout).
package com.intellij.ssh;

import com.intellij.remote.RemoteCredentials;
import org.jetbrains.annotations.NotNull;

public final class SessionConfig {
  private final RemoteCredentials myCredentials;
  private final long myConnectionTimeoutSeconds;

  public SessionConfig(@NotNull RemoteCredentials credentials, long connectionTimeoutSeconds) {
    myCredentials = credentials;
    myConnectionTimeoutSeconds = connectionTimeoutSeconds;
  }

  @Override
  public String toString() { return myCredentials.getHost() + ":" + myCredentials.getPort() + " (timeout " + myConnectionTimeoutSeconds + " s)"; }
}
