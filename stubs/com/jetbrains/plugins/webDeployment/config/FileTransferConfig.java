// Stand-in for the web deployment plug-in's FileTransferConfig: how and where files are uploaded to a server.
package com.jetbrains.plugins.webDeployment.config;

import org.jetbrains.annotations.NotNull;

public class FileTransferConfig {
  private AccessType myAccessType;
  private final String myRootFolder;
  private String myHost;
  private String myPort = "22";
  private String myUserName;
  private String myPassword;
  private String myPrivateKeyFile;
  private String myPassphrase;
  private boolean myAnonymous;
  private com.intellij.remote.AuthType myAuthType = com.intellij.remote.AuthType.PASSWORD;
  private com.intellij.remote.PresentableId mySshPresentableId;

  public FileTransferConfig(@NotNull AccessType accessType, @NotNull String rootFolder) {
    myAccessType = accessType;
    myRootFolder = rootFolder;
  }

  /** An SFTP transfer to the host of the credentials, from its root. */
  public FileTransferConfig(@NotNull com.intellij.remote.RemoteCredentials credentials) {
    this(AccessType.SFTP, "/");
    setHost(credentials.getHost());
    setLiteralPort(credentials.getLiteralPort());
    setUserName(credentials.getUserName());
    setPassword(credentials.getPassword());
    setPrivateKeyFile(credentials.getPrivateKeyFile());
    myPassphrase = credentials.getPassphrase();
    setAuthType(credentials.getAuthType());
  }

  /** Where files come from or go to: the project's own settings or another origin. */
  public enum Origin { Default, ForceRoot }

  public void setAccessType(@NotNull AccessType accessType) { myAccessType = accessType; }

  private com.intellij.ssh.config.unified.SshConfig mySshConfig;

  /** The SSH entry an SFTP transfer goes through (its host, port and user are taken over). */
  public com.intellij.ssh.config.unified.SshConfig getSshConfig() { return mySshConfig; }

  public void setSshConfig(com.intellij.ssh.config.unified.SshConfig sshConfig) {
    mySshConfig = sshConfig;
    if (sshConfig != null) {
      setHost(sshConfig.getHost());
      setLiteralPort(String.valueOf(sshConfig.getPort()));
      setUserName(sshConfig.getUsername());
      setAuthType(sshConfig.getAuthType());
      setPrivateKeyFile(sshConfig.getKeyPath());
      setPassword(sshConfig.getPassword());
      mySshPresentableId = sshConfig.createPresentableId();
    }
  }
  public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  public int getPort() { return myPort == null || myPort.isBlank() ? 22 : Integer.parseInt(myPort.trim()); }
  public void setLiteralPort(String port) { myPort = port; }
  public String getUserName() { return myUserName; }
  public void setUserName(String userName) { myUserName = userName; }
  public String getPassword() { return myPassword; }
  public void setPassword(String password) { myPassword = password; }
  public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  public String getPassphrase() { return myPassphrase; }
  public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  public boolean isAnonymous() { return myAnonymous; }
  public void setAnonymous(boolean anonymous) { myAnonymous = anonymous; }
  public com.intellij.remote.AuthType getAuthType() { return myAuthType; }
  public void setAuthType(com.intellij.remote.AuthType authType) { myAuthType = authType; }
  public com.intellij.remote.PresentableId getSshPresentableId() { return mySshPresentableId; }
  public void setSshPresentableId(com.intellij.remote.PresentableId id) { mySshPresentableId = id; }

  /** What is missing to connect, or null. */
  public String validateFast() {
    if (!myAccessType.isProtocolBased()) return null;
    if (myHost == null || myHost.isBlank()) return "Host is not specified";
    try {
      int port = getPort();
      if (port <= 0 || port > 65535) return "Port is out of range";
    }
    catch (NumberFormatException e) {
      return "Port is not a number";
    }
    if (myAuthType == com.intellij.remote.AuthType.KEY_PAIR && (myPrivateKeyFile == null || myPrivateKeyFile.isBlank())) {
      return "Private key file is not specified";
    }
    return null;
  }

  /** Opens a session with these settings (an SshException tells why it cannot). */
  /** The same check with the time given as a long. */
  public void validateSlow(long timeoutMs, boolean allowDialogs) { validateSlow((int)Math.min(timeoutMs, Integer.MAX_VALUE), allowDialogs); }

  public void validateSlow(int timeoutMs, boolean allowDialogs) {
    com.intellij.remote.RemoteCredentialsHolder credentials = new com.intellij.remote.RemoteCredentialsHolder(myHost, getPort(), myUserName, myAuthType);
    credentials.setPassword(myPassword);
    credentials.setPrivateKeyFile(myPrivateKeyFile);
    credentials.setPassphrase(myPassphrase);
    com.intellij.ssh.SshConnections.connect(credentials, allowDialogs, null, timeoutMs).disconnect();
  }

  public @NotNull AccessType getAccessType() { return myAccessType; }

  public @NotNull String getRootFolder() { return myRootFolder; }
}
