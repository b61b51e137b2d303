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

  /** Copies into any SDK credentials: the connection part when the target holds one, then the interpreter and helpers. */
  public static void copyRemoteSdkCredentials(@NotNull RemoteSdkCredentials data, @NotNull RemoteSdkCredentials copyTo) {
    if (copyTo instanceof RemoteSdkCredentialsHolder holder) {
      copyRemoteSdkCredentials(data, holder);
      return;
    }
    if (copyTo instanceof RemoteCredentialsHolder holder) copyCredentials(data, holder);
    copyTo.setInterpreterPath(data.getInterpreterPath());
    copyTo.setHelpersPath(data.getHelpersPath());
    copyTo.setHelpersVersionChecked(data.isHelpersVersionChecked());
  }
}
