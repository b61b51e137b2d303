// Stand-in for the IDE platform's RemoteCredentials (what an SSH connection needs).
package com.intellij.remote;

import org.jetbrains.annotations.Nullable;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  /** The port as it was written. */
  default String getLiteralPort() { return String.valueOf(getPort()); }

  @Nullable String getUserName();

  @Nullable String getPassword();

  @Nullable String getPrivateKeyFile();

  @Nullable String getPassphrase();

  AuthType getAuthType();

  boolean isStorePassword();

  boolean isStorePassphrase();
}
