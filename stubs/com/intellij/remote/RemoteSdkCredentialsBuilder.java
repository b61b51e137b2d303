// Stand-in for the IDE platform's RemoteSdkCredentialsBuilder: copying connection credentials between holders.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;

public final class RemoteSdkCredentialsBuilder {
  private RemoteSdkCredentialsBuilder() { }

  public static void copyCredentials(@NotNull RemoteCredentials data, @NotNull RemoteCredentialsHolder copyTo) {
    RemoteCredentialsHolder.copyRemoteCredentials(data, copyTo);
  }

  public static void copyRemoteSdkCredentials(@NotNull RemoteSdkCredentials data, @NotNull RemoteSdkCredentialsHolder copyTo) {
    copyCredentials(data, copyTo);
    copyTo.setInterpreterPath(data.getInterpreterPath());
    copyTo.setHelpersPath(data.getHelpersPath());
    copyTo.setHelpersVersionChecked(data.isHelpersVersionChecked());
  }
}
