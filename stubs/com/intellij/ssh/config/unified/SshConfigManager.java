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

  public List<SshConfig> getConfigs() { return List.copyOf(myConfigs); }

  public SshConfig findConfigById(String id) {
    for (SshConfig config : myConfigs) if (config.getId().equals(id)) return config;
    return null;
  }

  public void addConfig(SshConfig config) { myConfigs.add(config); }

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

  public boolean removeConfig(SshConfig config) { return myConfigs.remove(config); }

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
