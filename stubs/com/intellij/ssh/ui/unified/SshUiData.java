// Stand-in for the IDE platform's SshUiData: edits of one SSH entry's authentication, saved back into the entry.
package com.intellij.ssh.ui.unified;

import com.intellij.remote.AuthType;
import com.intellij.ssh.config.unified.SshConfig;

public class SshUiData {
  private final SshConfig myConfig;
  private AuthType myAuthType;
  private String myPassword;
  private String myPassphrase;
  private String myPrivateKeyFile;
  private boolean myStorePassword;
  private boolean myStorePassphrase;

  public SshUiData(SshConfig config) {
    myConfig = config;
    myAuthType = config.getAuthType();
    myPassword = config.getPassword();
    myPrivateKeyFile = config.getKeyPath();
  }

  /** The entry's data; the flag tells whether its stored secrets are read too (the stand-in keeps them in the entry). */
  public SshUiData(SshConfig config, boolean loadAuthData) { this(config); }

  public SshConfig getConfig() { return myConfig; }

  public AuthType getAuthType() { return myAuthType; }
  public String getPassword() { return myPassword; }
  public String getPrivateKeyFile() { return myPrivateKeyFile; }

  /** The credentials as edited. */
  public com.intellij.remote.RemoteCredentialsHolder copyToCredentials() {
    com.intellij.remote.RemoteCredentialsHolder credentials =
      new com.intellij.remote.RemoteCredentialsHolder(myConfig.getHost(), myConfig.getPort(), myConfig.getUsername(), myAuthType);
    credentials.setPrivateKeyFile(myPrivateKeyFile);
    credentials.setPassword(myPassword);
    credentials.setPassphrase(myPassphrase);
    return credentials;
  }

  public void setAuthType(AuthType authType) { myAuthType = authType; }
  public void setPassword(String password) { myPassword = password; }
  public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  public void setStorePassword(boolean store) { myStorePassword = store; }
  public void setStorePassphrase(boolean store) { myStorePassphrase = store; }
  public boolean isStorePassword() { return myStorePassword; }
  public boolean isStorePassphrase() { return myStorePassphrase; }
  public String getPassphrase() { return myPassphrase; }

  /** Writes the edited authentication into the entry (the stand-in keeps secrets in memory only). */
  public void saveAuthDataToPasswordSafe() {
    myConfig.setAuthType(myAuthType);
    if (myAuthType == AuthType.PASSWORD) myConfig.setPassword(myPassword);
    if (myAuthType == AuthType.KEY_PAIR) myConfig.setKeyPath(myPrivateKeyFile);
  }
}
