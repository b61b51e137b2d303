// Stand-in for the web deployment plug-in's ServerDeployableWithTempCredentials: a server that is not saved, with SSH data as edited.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.ssh.ui.unified.SshUiData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerDeployableWithTempCredentials extends Deployable {
  private final WebServerConfig myServer;
  private final SshUiData mySshUiData;

  public ServerDeployableWithTempCredentials(@NotNull WebServerConfig server, @NotNull SshUiData sshUiData) {
    myServer = server;
    mySshUiData = sshUiData;
    FileTransferConfig transfer = server.getFileTransferConfig();
    transfer.setAuthType(sshUiData.getAuthType());
    transfer.setPassword(sshUiData.getPassword());
    transfer.setPrivateKeyFile(sshUiData.getPrivateKeyFile());
    transfer.setPassphrase(sshUiData.getPassphrase());
  }

  public @NotNull SshUiData getSshUiData() { return mySshUiData; }

  @Override
  public @Nullable WebServerConfig getServer() { return myServer; }

  @Override
  public @Nullable String getId() { return myServer.getId(); }

  @Override
  public @Nullable String getName() { return myServer.getName(); }

  @Override
  public @Nullable FileTransferConfig getFileTransferConfig() { return myServer.getFileTransferConfig(); }
}
