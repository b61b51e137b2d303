/*
 * Persists, per project, a map from PHP interpreter id to Docker container settings, stored in
 * php-docker-settings.xml under the name PhpDockerContainerSettings. The platform reads the state
 * through getState and restores it through loadState. getSettings creates defaults for an unseen
 * id and stores them in the map, so callers that edit that returned object have their edits saved
 * along with it.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PhpDockerContainerSettings", storages = @Storage("php-docker-settings.xml"))
public class PhpDockerContainerSettingsManager implements PersistentStateComponent<PhpDockerContainerSettingsManager.State> {
  private final State myState;
  private final Project myProject;

  public PhpDockerContainerSettingsManager(@NotNull Project project) {
    myState = new State();
    myProject = project;
  }

  /**
   * Looked up as a project-level service, so each project has its own map.
   */
  public static PhpDockerContainerSettingsManager getInstance(@NotNull Project project) {return project.getService(PhpDockerContainerSettingsManager.class);}

  @Override
  @Nullable
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Fields are copied into the existing final State object rather than replacing it, so
    // references to myState stay valid after loading.
    XmlSerializerUtil.copyBean(state, myState);
  }

  @Tag("state")
  public static class State {
    @Tag("list")
    private Map<String, DockerContainerSettings> myDockerSettings = new HashMap<>();

    public DockerContainerSettings getDockerSettings(@NotNull String interpreterId) {
      return myDockerSettings.get(interpreterId);
    }

    public void setDockerSettings(@NotNull String interpreterId, @NotNull DockerContainerSettings settings) {
      myDockerSettings.put(interpreterId, settings);
    }
  }

  @NotNull
  public DockerContainerSettings getSettings(@Nullable String interpreterId) {
    // A null or empty id gets default settings that are not put in the map, so changes made to
    // them are not persisted.
    if (StringUtil.isEmpty(interpreterId)) {
      return DockerContainerSettings.defaultSettings(myProject);
    }

    DockerContainerSettings settings = myState.getDockerSettings(interpreterId);

    if (settings == null) {
      settings = DockerContainerSettings.defaultSettings(myProject);
      // Storing the new defaults makes later calls with this id return this same object and lets
      // edits to it reach getState.
      myState.setDockerSettings(interpreterId, settings);
    }

    return settings;
  }

  /**
   * Replaces any earlier entry for the same interpreter id.
   */
  public void setSettings(@NotNull String interpreterId, @NotNull DockerContainerSettings settings) {
    myState.setDockerSettings(interpreterId, settings);
  }
}
