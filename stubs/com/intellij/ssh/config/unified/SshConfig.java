// Stand-in for the IDE platform's SshConfig: one saved SSH host entry.
package com.intellij.ssh.config.unified;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;

import java.util.Objects;
import java.util.UUID;

public class SshConfig {
  private final String myId;
  private String myHost;
  private int myPort;
  private String myUsername;
  private AuthType myAuthType;
  private String myKeyPath;
  private String myPassword;
  private String myName;

  /** An empty entry (new, not saved yet). */
  public SshConfig(boolean temporary) { this("", 22, System.getProperty("user.name", ""), AuthType.PASSWORD, null, null); }

  public SshConfig(String host, int port, String username, AuthType authType, String keyPath, String password) {
    myId = UUID.randomUUID().toString();
    myHost = host;
    myPort = port;
    myUsername = username;
    myAuthType = authType;
    myKeyPath = keyPath;
    myPassword = password;
  }

  public String getId() { return myId; }

  public com.intellij.remote.PresentableId createPresentableId() { return com.intellij.remote.PresentableId.create(myId, getName()); }
  public String getHost() { return myHost; }
  public void setHost(String host) { myHost = host; }
  public int getPort() { return myPort; }
  public void setPort(int port) { myPort = port; }
  public String getUsername() { return myUsername; }
  public void setUsername(String username) { myUsername = username; }
  public AuthType getAuthType() { return myAuthType; }
  public void setAuthType(AuthType authType) { myAuthType = authType; }
  public String getKeyPath() { return myKeyPath; }
  public void setKeyPath(String keyPath) { myKeyPath = keyPath; }
  public String getPassword() { return myPassword; }
  public void setPassword(String password) { myPassword = password; }
  /** The custom name if one was set, otherwise user@host:port. */
  public String getName() { return myName != null ? myName : myUsername + "@" + myHost + ":" + myPort; }

  /** Sets the shown name. */
  public void setCustomName(String name) { myName = name; }

  public String getCustomName() { return myName; }

  /** How an entry is named in lists. */
  public enum NameFormat {
    SHORT, DESCRIPTIVE;

    public String getName(SshConfig config) {
      String base = config.getUsername() + "@" + config.getHost();
      return this == SHORT || config.getPort() == 22 ? base : base + ":" + config.getPort();
    }
  }
  public void setName(String name) { myName = name; }
  public String getPresentableShortName() { return getName(); }

  /** user@host:port, with the custom name in front when there is one. */
  public String getPresentableFullName() {
    String address = myUsername + "@" + myHost + ":" + myPort;
    return myName != null && !myName.equals(address) ? myName + " (" + address + ")" : address;
  }

  private boolean myProjectLevel;

  /** Whether the entry is saved with a project rather than in the IDE settings. */
  public boolean isProjectLevel() { return myProjectLevel; }

  public void setProjectLevel(boolean projectLevel) { myProjectLevel = projectLevel; }

  /** The secrets of credentials (password and passphrase), to be kept for an entry. */
  public static final class AuthData {
    private final String myPassword;
    private final String myPassphrase;

    private AuthData(String password, String passphrase) {
      myPassword = password;
      myPassphrase = passphrase;
    }

    public static AuthData create(com.intellij.remote.RemoteCredentials credentials) {
      return new AuthData(credentials.getPassword(), credentials.getPassphrase());
    }

    public String getPassword() { return myPassword; }

    public String getPassphrase() { return myPassphrase; }
  }

  /** Keeps the secrets with the entry (the stand-in has no password safe; they stay in memory). */
  public void saveAuthDataToPasswordSafe(AuthData authData) {
    // Only the password is kept here and the passphrase is dropped, while the platform stores both
    // in its password safe.
    myPassword = authData.getPassword();
  }

  public RemoteCredentialsHolder copyToCredentials() {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder(myHost, myPort, myUsername, myAuthType);
    credentials.setPrivateKeyFile(myKeyPath);
    credentials.setPassword(myPassword);
    credentials.setStorePassword(myPassword != null);
    return credentials;
  }

  @Override
  public boolean equals(Object o) { return o instanceof SshConfig c && myId.equals(c.myId); }

  @Override
  public int hashCode() { return Objects.hash(myId); }

  @Override
  public String toString() { return getName(); }
}
