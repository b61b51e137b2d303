/*
 * Keeps a per-project map from a name key to a Behat version string, which the platform saves
 * under the BehatInfoCache component in php.xml. The platform calls getState when saving and
 * loadState with the restored State, which replaces the in-memory one.
 */
package com.jetbrains.php.behat.version;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.annotations.XMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(
  name = "BehatInfoCache",
  storages = @Storage("php.xml")
)
public class BehatVersionCache implements PersistentStateComponent<BehatVersionCache.State> {
  public static class State {
    private Map<String, String> myVersionCache = new HashMap<>();

    /**
     * Each map entry is written as an info element, with the key in its name attribute and the
     * value in its version attribute, inside behat_settings.
     */
    @XMap(propertyElementName = "behat_settings", entryTagName = "info", keyAttributeName = "name", valueAttributeName = "version")
    @NotNull
    public Map<String, String> getVersionCache() {
      return myVersionCache;
    }

    public void setVersionCache(@NotNull Map<String, String> versionCache) {
      myVersionCache = versionCache;
    }
  }

  public static BehatVersionCache getInstance(@NotNull final Project project) {
    return project.getService(BehatVersionCache.class);
  }

  /**
   * Starts empty, so getState returns an empty map until loadState runs.
   */
  private State myState = new State();

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }
}
