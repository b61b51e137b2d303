// Stand-in for the IDE platform's RemoteCredentialsHolder: plain mutable credentials.
package com.intellij.remote;

public class RemoteCredentialsHolder implements RemoteCredentials {
  private String myHost;
  private int myPort = 22;
  private String myUserName;
  private String myPassword;
  private String myPrivateKeyFile;
  private String myPassphrase;
  private AuthType myAuthType = AuthType.PASSWORD;
  private boolean myStorePassword;
  private boolean myStorePassphrase;

  public RemoteCredentialsHolder() { }

  public RemoteCredentialsHolder(String host, int port, String userName, AuthType authType) {
    myHost = host;
    myPort = port;
    myUserName = userName;
    myAuthType = authType;
  }

  @Override public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  @Override public int getPort() { return myPort; }
  public void setPort(int port) { myPort = port; }
  @Override public String getUserName() { return myUserName; }
  public void setUserName(String userName) { myUserName = userName; }
  @Override public String getPassword() { return myPassword; }
  public void setPassword(String password) { myPassword = password; }
  @Override public String getPrivateKeyFile() { return myPrivateKeyFile; }
  public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  @Override public String getPassphrase() { return myPassphrase; }
  public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  @Override public AuthType getAuthType() { return myAuthType; }
  public void setAuthType(AuthType authType) { myAuthType = authType; }
  @Override public boolean isStorePassword() { return myStorePassword; }
  public void setStorePassword(boolean storePassword) { myStorePassword = storePassword; }
  @Override public boolean isStorePassphrase() { return myStorePassphrase; }
  public void setStorePassphrase(boolean storePassphrase) { myStorePassphrase = storePassphrase; }

  public static void copyRemoteCredentials(RemoteCredentials from, RemoteCredentialsHolder to) {
    to.setHost(from.getHost());
    to.setPort(from.getPort());
    to.setUserName(from.getUserName());
    to.setPassword(from.getPassword());
    to.setPrivateKeyFile(from.getPrivateKeyFile());
    to.setPassphrase(from.getPassphrase());
    to.setAuthType(from.getAuthType());
    to.setStorePassword(from.isStorePassword());
    to.setStorePassphrase(from.isStorePassphrase());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RemoteCredentialsHolder h) || o.getClass() != getClass()) return false;
    return myPort == h.myPort && java.util.Objects.equals(myHost, h.myHost) && java.util.Objects.equals(myUserName, h.myUserName) &&
           java.util.Objects.equals(myPassword, h.myPassword) && java.util.Objects.equals(myPrivateKeyFile, h.myPrivateKeyFile) &&
           myAuthType == h.myAuthType;
  }

  @Override
  public int hashCode() { return java.util.Objects.hash(myHost, myPort, myUserName, myAuthType); }

  @Override
  public String toString() { return myUserName + "@" + myHost + ":" + myPort; }
}
