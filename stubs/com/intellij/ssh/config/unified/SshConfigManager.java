// Stand-in for the IDE platform's SshConfigManager: the application's list of SSH host entries.
package com.intellij.ssh.config.unified;

import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.ssh.ui.unified.SshUiData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SshConfigManager {
  private static final SshConfigManager ourInstance = new SshConfigManager();
  private final List<SshConfig> myConfigs = new CopyOnWriteArrayList<>();

  public static SshConfigManager getInstance(Project project) { return ourInstance; }

  /** Told when entries are added or removed. */
  public static final com.intellij.util.messages.Topic<Listener> SSH_CONFIGS =
    new com.intellij.util.messages.Topic<>("SSH configurations", Listener.class);

  public interface Listener {
    void sshConfigsChanged();
  }

  private static void fireConfigsChanged() {
    com.intellij.openapi.application.Application application = com.intellij.openapi.application.ApplicationManager.getApplication();
    if (application != null) application.getMessageBus().syncPublisher(SSH_CONFIGS).sshConfigsChanged();
  }

  public List<SshConfig> getConfigs() { return List.copyOf(myConfigs); }

  public SshConfig findConfigById(String id) {
    for (SshConfig config : myConfigs) if (config.getId().equals(id)) return config;
    return null;
  }

  public void addConfig(SshConfig config) {
    myConfigs.add(config);
    fireConfigsChanged();
  }

  /** Saves the entry of the data in the IDE settings instead of the project's. */
  public void moveDataConfig(SshUiData data) {
    data.saveAuthDataToPasswordSafe();
    data.getConfig().setProjectLevel(false);
  }

  /** The entry with that name, or null. */
  public SshConfig findConfigByName(String name) {
    for (SshConfig config : myConfigs) if (config.getName().equals(name)) return config;
    return null;
  }

  /** The configuration with that id as it is now, for the UI. */
  public SshUiData findCurrentDataById(String id) {
    SshConfig config = findConfigById(id);
    return config == null ? null : new SshUiData(config);
  }

  /** The configuration an old mapping name stood for: the one with that name. */
  public SshConfig getConfigFromInitialMappingNameToId(String name) {
    for (SshConfig config : myConfigs) if (config.getName().equals(name)) return config;
    return null;
  }

  public SshConfigLastSavedAndCurrentData getLastSavedAndCurrentData() {
    List<com.intellij.ssh.ui.unified.SshUiData> data = myConfigs.stream().map(com.intellij.ssh.ui.unified.SshUiData::new).toList();
    return new SshConfigLastSavedAndCurrentData(data, data);
  }

  public boolean removeConfig(SshConfig config) {
    boolean removed = myConfigs.remove(config);
    if (removed) fireConfigsChanged();
    return removed;
  }

  /** Finds an entry with the same user, host and port, or adds a new one. */
  public SshConfig register(boolean useOpenSsh, String host, String port, String proxy, String username, AuthType authType,
                            String password, String passphrase, boolean storePassword, boolean storePassphrase, String keyPath,
                            Object additional) {
    int portNumber = Integer.parseInt(port);
    for (SshConfig config : myConfigs) {
      if (config.getHost().equalsIgnoreCase(host) && config.getPort() == portNumber && config.getUsername().equals(username)) {
        config.setAuthType(authType);
        config.setKeyPath(keyPath);
        config.setPassword(password);
        return config;
      }
    }
    SshConfig created = new SshConfig(host, portNumber, username, authType, keyPath, password);
    myConfigs.add(created);
    return created;
  }
}
