// Stand-in for the web deployment plug-in's WebDeploymentCredentialHelper: the user name and secret of a server.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.AuthType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebDeploymentCredentialHelper {
  private WebDeploymentCredentialHelper() { }

  /** Keeps the user and the password (or key passphrase) in the server's transfer settings. */
  public static void saveCredentials(@NotNull WebServerConfig server, @Nullable String userName, @Nullable String password, boolean memoryOnly) {
    FileTransferConfig config = server.getFileTransferConfig();
    config.setUserName(userName);
    if (config.getAuthType() == AuthType.KEY_PAIR) config.setPassphrase(password); else config.setPassword(password);
  }
}
