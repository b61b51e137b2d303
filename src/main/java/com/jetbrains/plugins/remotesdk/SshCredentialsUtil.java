package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;

public final class SshCredentialsUtil {
  private SshCredentialsUtil() {
  }

  /**
   * Whether the SDK is reached over SSH (plain SSH, an SSH configuration, a deployment server or a
   * Vagrant machine). Throws IllegalStateException when its connection kind is not registered.
   */
  public static boolean producesSshSdkCredentials(@NotNull RemoteSdkAdditionalData<?> data) {
    // Only the connection type decides this; no credentials are produced or checked here.
    return RemoteSdkUtil.isSshOrVagrantCredentialType(data.getRemoteConnectionType());
  }
}
