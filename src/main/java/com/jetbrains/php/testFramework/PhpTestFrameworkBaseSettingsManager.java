/*
 * Keeps per-project test framework settings as a map from framework ID string to settings, which
 * the IDE persists through the State bean's XML annotations. Subclasses supply how configurations
 * are read and written per framework type. This base class reports which frameworks are
 * configured, finds configurations by ID and notifies registered listeners after each loadState.
 * When a project is given, it also rewrites interpreter IDs in SDK-dependent configurations
 * whenever the interpreter manager publishes an old-to-new ID mapping.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpTestFrameworkBaseSettingsManager implements PersistentStateComponent<PhpTestFrameworkBaseSettingsManager.State>, Disposable {
  protected final Project myProject;
  /**
   * loadState replaces this object wholesale, so code should read it through myState each time
   * instead of caching the State or its map.
   */
  protected State myState = new State();

  /**
   * Copy-on-write lets onSettingsUpdate iterate while listeners are added or removed, whether from
   * another thread or from inside a callback.
   */
  private final List<PhpTestFrameworkStateListener> myStateListeners = ContainerUtil.createLockFreeCopyOnWriteList();

  public PhpTestFrameworkBaseSettingsManager() {
    this(null);
  }

  public PhpTestFrameworkBaseSettingsManager(@Nullable Project project) {
    myProject = project;
    // With no project, as from the no-argument constructor, no subscription is made. Connecting
    // with this as parent ends the subscription when the manager is disposed.
    if (myProject != null) {
      myProject.getMessageBus().connect(this).subscribe(PhpInterpretersManagerImpl.PhpInterpreterConflictResolveListener.TOPIC,
                                                        new PhpInterpretersManagerImpl.PhpInterpreterConflictResolveListener() {
                                                          @Override
                                                          public void resolveInterpreterConflict(@NotNull Map<String, String> oldInterpreterIdToNew) {
                                                            // Walks every configuration of every framework in
                                                            // the current state. Only configurations that
                                                            // implement PhpSdkDependentConfiguration carry an
                                                            // interpreter ID, and IDs absent from the mapping
                                                            // are left unchanged.
                                                            for (PhpTestFrameworkSettings settings : myState.getSettings().values()) {
                                                              for (PhpTestFrameworkConfiguration configuration : settings.getConfigurations()) {
                                                                if (configuration instanceof PhpSdkDependentConfiguration) {
                                                                  String oldInterpreterId = ((PhpSdkDependentConfiguration)configuration).getInterpreterId();
                                                                  if (oldInterpreterIdToNew.containsKey(oldInterpreterId)) {
                                                                    ((PhpSdkDependentConfiguration)configuration).setInterpreterId(oldInterpreterIdToNew.get(oldInterpreterId));
                                                                  }
                                                                }
                                                              }
                                                            }
                                                          }
                                                        });
    }
  }


  @NotNull
  public Set<PhpTestFrameworkType> getFrameworks() {
    Set<String> tools = myState.getSettings().keySet();
    // An empty map skips the scan of all known framework types.
    if (tools.isEmpty()) {
      return Collections.emptySet();
    }

    Set<PhpTestFrameworkType> frameworkTypes = new HashSet<>(tools.size());
    // Keeps only known types whose ID is a key of the map, so keys matching no registered type are
    // dropped. For example, keys for two known types plus one unknown key give a set of two.
    frameworkTypes.addAll(ContainerUtil.filter(PhpTestFrameworkType.getTestFrameworkTypes(), value -> tools.contains(value.getID())));
    return frameworkTypes;
  }

  @NotNull
  public abstract List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull final PhpTestFrameworkType frameworkType);

  public abstract void setConfigurations(@NotNull final PhpTestFrameworkType frameworkType,
                                         @NotNull final List<PhpTestFrameworkConfiguration> configurations);

  @Nullable
  protected PhpTestFrameworkConfiguration getConfigById(@NotNull PhpTestFrameworkType frameworkType, @NotNull String id) {
    // Linear scan over the subclass's list that returns the first configuration with an equal ID,
    // or null when none matches.
    for (PhpTestFrameworkConfiguration configuration : getConfigurations(frameworkType)) {
      if (StringUtil.equals(configuration.getId(), id)) {
        return configuration;
      }
    }
    return null;
  }

  protected void onSettingsUpdate() {
    for (PhpTestFrameworkStateListener listener : myStateListeners) {
      listener.onSettingsUpdate();
    }
  }

  public void addListener(@NotNull Disposable parentDisposable, @NotNull PhpTestFrameworkStateListener listener) {
    // The listener is removed again when parentDisposable is disposed.
    ContainerUtil.add(listener, myStateListeners, parentDisposable);
  }

  @Nullable
  @Override
  public State getState() {
    // Returns the live state object, so the platform saves whatever the in-memory map holds at
    // save time.
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Listeners run after the swap, so they see the new state.
    myState = state;
    onSettingsUpdate();
  }

  @Override
  public void dispose() { }

  public static class State {
    /**
     * Keys are framework type IDs, written as the tool_name attribute of each tool entry inside
     * test_tools.
     */
    private Map<String, PhpTestFrameworkSettings> mySettings = new HashMap<>();

    @Tag("test_tools")
    @MapAnnotation(surroundWithTag = false,
                   keyAttributeName = "tool_name",
                   entryTagName = "tool",
                   surroundKeyWithTag = false,
                   surroundValueWithTag = false)
    public Map<String, PhpTestFrameworkSettings> getSettings() {
      return mySettings;
    }

    public void setSettings(Map<String, PhpTestFrameworkSettings> settings) {
      // Stamps the matching framework type onto each configuration in each known type's entry, so
      // configurations restored from XML know their type. Entries whose key matches no known type
      // are stored unstamped. Expects a non-null map.
      for (PhpTestFrameworkType type : PhpTestFrameworkType.getTestFrameworkTypes()) {
        Map.Entry<String, PhpTestFrameworkSettings> settingsEntry = ContainerUtil.find(settings.entrySet(),
                                                                                      (entry) -> entry.getKey().equals(type.getID()));
        if (settingsEntry != null) {
          settingsEntry.getValue().getConfigurations().forEach((config) -> config.setFrameworkType(type));
        }
      }
      // The given map is kept as is rather than copied, so later changes by the caller show up
      // here.
      mySettings = settings;
    }

    @NotNull
    public List<PhpTestFrameworkConfiguration> getConfigurationsByKey(@NotNull String key) {
      // An unknown key gives an immutable empty list instead of null.
      return mySettings.containsKey(key) ? mySettings.get(key).getConfigurations() : Collections.emptyList();
    }

    public void setConfigurationsByKey(@NotNull String key, @NotNull List<PhpTestFrameworkConfiguration> configurations) {
      // Creates an empty settings entry on first use, so the configurations always have a holder.
      if (!mySettings.containsKey(key)) {
        PhpTestFrameworkSettings frameworkSettings = new PhpTestFrameworkSettings();
        mySettings.put(key, frameworkSettings);
      }

      mySettings.get(key).setConfigurations(configurations);
    }

    public void removeConfigurations(@NotNull String key) {
      // Removing an absent key does nothing.
      mySettings.remove(key);
    }
  }
}
