package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteCredentials;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployment server that is not configured in the project: an SFTP connection made from SSH
 * credentials, used to transfer helpers and files of remote interpreters.
 */
public class CredentialsDeployable extends Deployable {
  /**
   * Id and name stay null until set.
   */
  private String myId;
  private String myName;
  private FileTransferConfig myFileTransferConfig;

  public CredentialsDeployable() {
    // Starts as an SFTP config with no credentials; resetCredentials replaces the whole config.
    myFileTransferConfig = new FileTransferConfig(AccessType.SFTP, "/");
  }

  public CredentialsDeployable(@NotNull RemoteCredentials credentials) {
    resetCredentials(credentials);
  }

  /**
   * Connects with these credentials from now on.
   */
  public void resetCredentials(@NotNull RemoteCredentials credentials) {
    // Replaces the config outright, so nothing from the previous one is kept.
    myFileTransferConfig = new FileTransferConfig(credentials);
  }

  @Override
  public @Nullable String getId() {
    return myId;
  }

  public void setId(String id) {
    myId = id;
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public @NotNull FileTransferConfig getFileTransferConfig() {
    return myFileTransferConfig;
  }
}
