package com.jetbrains.plugins.remotesdk.console;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Offers a saved SSH configuration as a connector. Its id is the configuration's name and its additional data the
 * configuration's id, as the remote connection settings store them.
 */
public class SshConfigConnector implements RemoteConnector {
  private final SshConfig myConfig;

  public SshConfigConnector(@NotNull SshConfig config) {
    myConfig = config;
  }

  @Override
  public String getId() {
    // Id and name are both the configuration's name; the configuration's own id travels as the
    // additional data.
    return myConfig.getName();
  }

  @Override
  public @NlsSafe @NotNull String getName() {
    return myConfig.getName();
  }

  @Override
  public String getAdditionalData() {
    return myConfig.getId();
  }

  @Override
  public @NotNull RemoteConnectionType getType() {
    return RemoteConnectionType.SSH_CONFIG;
  }

  /**
   * The credentials are a fresh copy of the configuration as it is now.
   */
  @Override
  public void produceRemoteCredentials(@NotNull Consumer<? super RemoteCredentials> remoteCredentialsConsumer) {
    // The consumer is called before this method returns, on the caller's thread.
    remoteCredentialsConsumer.consume(myConfig.copyToCredentials());
  }

  /**
   * host:port, the same key as the remote interpreters' connectors, so one target is offered once.
   */
  @Override
  public @NonNls @NotNull Object getConnectorKey() {
    // Host "build-box" with port 22 gives "build-box:22".
    return myConfig.getHost() + ":" + myConfig.getPort();
  }

  @Override
  public String toString() {
    return getName();
  }
}
