/*
 * Presents test framework configurations from two stores as one list per framework type: an
 * application-wide store and, for a real project, a per-project store. On each write, the
 * configurations are split back between the stores by their isProjectLevel flag. For a non-default
 * project, the manager listens to both stores and reconciles them at construction and on each
 * update, moving misplaced entries to the right store. When a project entry clashes with a
 * differing application entry of the same id, it keeps a project-level copy and warns the user.
 * PhpUnit settings go through PhpUnitSettingsManager in the bulk and interpreter lookups, while
 * other frameworks are found by interpreter id, by the local entry or by factory creation.
 */
package com.jetbrains.php.testFramework;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.util.NullableFunction;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.phpunit.PhpUnitFrameworkType;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.phpunit.PhpUnitSettingsManager;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkSettingsManager implements Disposable {

  /**
   * A null project resolves to the default project, whose instance has no project store and so
   * works on application settings only.
   */
  public static PhpTestFrameworkSettingsManager getInstance(@Nullable Project project) {
    project = project == null ? ProjectManager.getInstance().getDefaultProject() : project;
    return project.getService(PhpTestFrameworkSettingsManager.class);
  }

  /**
   * Null for a null or default project; every method checks it and then falls back to the
   * application store alone.
   */
  private final PhpTestFrameworkProjectSettingsManager myProjectManager;
  private final PhpTestFrameworkApplicationSettingsManager myApplicationManager;
  /**
   * Passed to the remote interpreter manager when building path mappings for configurations
   * created on the fly.
   */
  @Nullable private Project myProject;

  public PhpTestFrameworkSettingsManager(@Nullable Project project) {
    myProject = project;
    myApplicationManager = ApplicationManager.getApplication().getService(PhpTestFrameworkApplicationSettingsManager.class);

    if (project == null || project.isDefault()) {
      myProjectManager = null;
    }
    else {
      myProjectManager = PhpTestFrameworkProjectSettingsManager.getInstance(project);
      // Both stores share one listener, so a change in either one re-runs reconciliation for every
      // framework type.
      PhpTestFrameworkStateListener listener = new PhpTestFrameworkStateListener() {
        @Override
        public void onSettingsUpdate() {
          resolvePossibleCollisions(project);
        }
      };
      // Registering with this service as the parent ties the listener lifetime to this service.
      myProjectManager.addListener(this, listener);
      myApplicationManager.addListener(this, listener);
      // Reconciles the stored state once up front, before any caller reads it.
      resolvePossibleCollisions(project);
    }
  }

  private void resolvePossibleCollisions(@NotNull Project project) {
    if (myProjectManager == null) {
      return;
    }

    Set<PhpTestFrameworkType> frameworks = getFrameworks();
    for (PhpTestFrameworkType frameworkType : frameworks) {
      resolvePossibleCollisions(project, frameworkType);
    }
  }

  /**
   * Re-runs reconciliation for the project store's project; does nothing when there is no project
   * store.
   */
  public void onInterpretersUpdate() {
    if (myProjectManager == null) {
      return;
    }

    resolvePossibleCollisions(myProjectManager.myProject);
  }

  /**
   * The project store's set also includes framework types that only exist in legacy config
   * holders, so those take part in reconciliation and bulk reads.
   */
  public @NotNull Set<PhpTestFrameworkType> getFrameworks() {
    if (myProjectManager == null) {
      return myApplicationManager.getFrameworks();
    }
    return ContainerUtil.union(myProjectManager.getFrameworks(), myApplicationManager.getFrameworks());
  }

  /**
   * Two cases. If the project store holds entries not flagged project-level, both lists are
   * rebuilt; otherwise, if the application store holds project-level entries, they are re-saved
   * through setConfigurations to split them.
   */
  private void resolvePossibleCollisions(@NotNull Project project, @NotNull PhpTestFrameworkType frameworkType) {
    if (myProjectManager == null) {
      return;
    }

    if (myProjectManager.getConfigurations(frameworkType).stream().anyMatch(configuration -> !configuration.isProjectLevel())) {
      List<String> newConfigurations = new SmartList<>();
      List<PhpTestFrameworkConfiguration> projectLevel = new ArrayList<>();
      List<PhpTestFrameworkConfiguration> applicationLevel = new ArrayList<>();

      // Application entries are sorted first, so a project-level entry found there moves to the
      // project list.
      for (PhpTestFrameworkConfiguration configuration : myApplicationManager.getConfigurations(frameworkType)) {
        if (configuration.isProjectLevel()) {
          projectLevel.add(configuration);
        }
        else {
          applicationLevel.add(configuration);
        }
      }

      // Example: the project store has P1 (project-level) and X (app-level, id "a"), and the app
      // store has Y (id "a", not equal to X). The result is app [Y], project [copy of X, P1], and
      // a warning naming Y.
      for (PhpTestFrameworkConfiguration config : myProjectManager.getConfigurations(frameworkType)) {
        if (!config.isProjectLevel()) {
          PhpTestFrameworkConfiguration existing = myApplicationManager.getConfigById(frameworkType, config.getId());
          if (existing != null) {
            // An equal entry already exists at application level, so the project-side duplicate is
            // dropped.
            if (!existing.equals(config)) {
              // When the copy comes back null, the entry is left out of both lists and no name is
              // reported.
              PhpTestFrameworkConfiguration copy = config.copyWithSettingsSource(project);
              if (copy != null) {
                newConfigurations.add(existing.getPresentableName(project));
                projectLevel.add(copy);
              }
            }
          }
          else {
            // An id unknown at application level moves there, since the entry is not flagged
            // project-level.
            applicationLevel.add(config);
          }
        }
        else {
          projectLevel.add(config);
        }
      }
      // Both stores are overwritten, so the per-store lists must contain every entry to keep.
      myApplicationManager.setConfigurations(frameworkType, applicationLevel);
      myProjectManager.setConfigurations(frameworkType, projectLevel);

      if (!newConfigurations.isEmpty()) {
        showWarning(project, frameworkType, newConfigurations);
      }
    }
    else if (myApplicationManager.getConfigurations(frameworkType).stream()
      .anyMatch(PhpTestFrameworkConfiguration::isProjectLevel)) {
      // getConfigurations returns the entries of both stores together, and setConfigurations
      // re-splits them by flag, which moves project-level entries out of the application store.
      setConfigurations(frameworkType, getConfigurations(frameworkType));
    }
  }

  /**
   * The body is the localized conflict message followed by each name on its own line, quoted and
   * bold; it is shown as a warning in the PhpUnit notification group.
   */
  private static void showWarning(@NotNull Project project, @NotNull PhpTestFrameworkType frameworkType, @NotNull List<@NlsSafe String> newSettings) {
    String toolName = frameworkType.getDisplayName();
    HtmlBuilder builder = new HtmlBuilder()
      .append(PhpBundle.message("php.test.framework.interpreter.conflict", toolName));
    for (@NlsSafe String name : newSettings) {
      builder.append(HtmlChunk.br()).append(HtmlChunk.text("'" + name + "'").bold());
    }
    String title = PhpBundle.message("php.test.framework.interpreter.conflict.title", toolName);
    PhpUnitUtil.NOTIFICATION_GROUP.createNotification(title, builder.toString(), NotificationType.WARNING).notify(project);
  }

  /**
   * Returns a new mutable list with project entries first, then application entries, so callers
   * may add to it before saving.
   */
  public List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull PhpTestFrameworkType frameworkType) {
    List<PhpTestFrameworkConfiguration> result = new ArrayList<>();
    if (myProjectManager != null) {
      result.addAll(myProjectManager.getConfigurations(frameworkType));
    }
    result.addAll(myApplicationManager.getConfigurations(frameworkType));
    return result;
  }

  /**
   * Without a project store every entry goes to the application store whatever its flag; an empty
   * list clears that framework key in each store.
   */
  public void setConfigurations(@NotNull PhpTestFrameworkType frameworkType, @NotNull List<PhpTestFrameworkConfiguration> configurations) {
    if (myProjectManager == null) {
      myApplicationManager.setConfigurations(frameworkType, configurations);
      return;
    }

    List<PhpTestFrameworkConfiguration> applicationLevel = new ArrayList<>();
    List<PhpTestFrameworkConfiguration> projectLevel = new ArrayList<>();

    for (PhpTestFrameworkConfiguration config : configurations) {
      if (config.isProjectLevel()) {
        projectLevel.add(config);
      }
      else {
        applicationLevel.add(config);
      }
    }
    myApplicationManager.setConfigurations(frameworkType, applicationLevel);
    myProjectManager.setConfigurations(frameworkType, projectLevel);
  }

  /**
   * PhpUnit settings come from their own manager and are appended after the per-framework lists.
   */
  public @NotNull List<PhpTestFrameworkConfiguration> getAllConfigurations() {
    List<PhpTestFrameworkConfiguration> result = new ArrayList<>();
    for (PhpTestFrameworkType frameworkType : getFrameworks()) {
      result.addAll(getConfigurations(frameworkType));
    }
    Project project = myProjectManager == null ? null : myProjectManager.myProject;
    result.addAll(PhpUnitSettingsManager.getInstance(project).getAllSettings());
    return result;
  }

  /**
   * Each known framework is seeded with an empty list, so a framework absent from the input has
   * its stored entries cleared.
   */
  public void setAllConfigurations(@NotNull List<PhpTestFrameworkConfiguration> configurations) {
    Map<PhpTestFrameworkType, List<PhpTestFrameworkConfiguration>> configurationByKey = new HashMap<>();
    for (PhpTestFrameworkType frameworkType : getFrameworks()) {
      configurationByKey.put(frameworkType, new SmartList<>());
    }
    List<PhpUnitSettings> phpUnitConfig = new ArrayList<>();
    for (PhpTestFrameworkConfiguration config : configurations) {
      // PhpUnitSettings bypass the per-type map and are saved in one call to
      // PhpUnitSettingsManager.
      if (config instanceof PhpUnitSettings) {
        phpUnitConfig.add((PhpUnitSettings)config);
        continue;
      }
      PhpTestFrameworkType type = config.getFrameworkType();
      // Types not yet known to either store get a list of their own, so they are saved too.
      if (!configurationByKey.containsKey(type)) {
        configurationByKey.put(type, new SmartList<>());
      }
      configurationByKey.get(type).add(config);
    }
    Project project = myProjectManager == null ? null : myProjectManager.myProject;
    PhpUnitSettingsManager.getInstance(project).setSettings(phpUnitConfig);
    for (Map.Entry<PhpTestFrameworkType, List<PhpTestFrameworkConfiguration>> entry : configurationByKey.entrySet()) {
      setConfigurations(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Only the project store holds a local configuration; without one this is null.
   */
  public @Nullable PhpTestFrameworkConfiguration getLocalConfig(@NotNull PhpTestFrameworkType frameworkType) {
    if (myProjectManager != null) {
      return myProjectManager.getLocalConfig(frameworkType);
    }
    return null;
  }

  /**
   * Drops every entry flagged local and appends the given one at the end; passing null just
   * removes the local entries.
   */
  public void setLocalConfig(@NotNull PhpTestFrameworkType frameworkType, @Nullable PhpTestFrameworkConfiguration localConfig) {
    List<PhpTestFrameworkConfiguration> configs = ContainerUtil.filter(getConfigurations(frameworkType),
                                                                       configuration -> !configuration.isLocal());
    if (localConfig != null) {
      configs = ContainerUtil.append(configs, localConfig);
    }
    setConfigurations(frameworkType, configs);
  }

  public @Nullable PhpTestFrameworkConfiguration getOrCreateByInterpreter(@NotNull PhpTestFrameworkType frameworkType,
                                                                          @Nullable PhpInterpreter interpreter) {
    return getOrCreateByInterpreter(frameworkType, interpreter, false);
  }

  /**
   * An existing match is returned first. Otherwise the first factory yielding a non-null
   * configuration wins. Normally the new entry is appended and saved. With onTheFly it is not
   * saved; it needs a local entry to exist, and for a remote interpreter it is filled from the
   * local entry's values.
   */
  public @Nullable PhpTestFrameworkConfiguration getOrCreateByInterpreter(@NotNull PhpTestFrameworkType frameworkType,
                                                                          @Nullable PhpInterpreter interpreter,
                                                                          boolean onTheFly) {
    PhpTestFrameworkConfiguration config = getConfigByInterpreter(frameworkType, interpreter);
    if (config != null) {
      return config;
    }

    if (onTheFly) {
      // On the fly, creation needs a local configuration to copy defaults from; without one
      // nothing is created.
      if (getLocalConfig(frameworkType) == null) return null;
    }

    List<PhpTestFrameworkConfigurationFactory> factories = frameworkType.getFactories();
    for (PhpTestFrameworkConfigurationFactory factory : factories) {
      PhpTestFrameworkConfiguration newConfig = factory.createByInterpreter(interpreter);
      if (newConfig != null) {
        if (!onTheFly) {
          List<PhpTestFrameworkConfiguration> configurations = getConfigurations(frameworkType);
          configurations.add(newConfig);
          setConfigurations(frameworkType, configurations);
        }
        else {
          PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
          if (manager != null && interpreter != null) {
            PathMappingSettings mappings = manager.createPathMappings(myProject, interpreter.getPhpSdkAdditionalData());
            PhpTestFrameworkConfiguration localConfig = getLocalConfig(frameworkType);
            if (localConfig != null) {
              // Null values pass through unchanged; other values are treated as local path strings
              // and mapped to remote paths.
              NullableFunction function = (value) -> value == null ? null : mappings.convertToRemote((String)value);
              factory.fillSettingsByDefaultValue(localConfig, newConfig, function);
            }
          }
        }
        return newConfig;
      }
    }
    assert false;
    return null;
  }

  public @Nullable PhpTestFrameworkConfiguration getConfigByInterpreter(@NotNull PhpTestFrameworkType frameworkType,
                                                                        @Nullable PhpInterpreter interpreter) {
    // PhpUnit settings are looked up through their own settings manager
    if (frameworkType == PhpUnitFrameworkType.getInstance()) {
      Project project = myProjectManager == null ? null : myProjectManager.myProject;
      return PhpUnitSettingsManager.getInstance(project).getSettingsByInterpreter(interpreter);
    }

    // A remote interpreter maps to the id "interpreter-" plus its id, e.g. id "abc" gives
    // "interpreter-abc". The application store is searched before the project store.
    if (interpreter != null && interpreter.isRemote()) {
      String id = "interpreter-" + interpreter.getId();
      PhpTestFrameworkConfiguration config = myApplicationManager.getConfigById(frameworkType, id);
      if (config == null && myProjectManager != null) {
        config = myProjectManager.getConfigById(frameworkType, id);
      }
      return config;
    }

    // A null or local interpreter maps to the single local configuration, which exists only in the
    // project store.
    return getLocalConfig(frameworkType);
  }

  @Override
  public void dispose() {

  }

  /**
   * Application-level store kept in php-test-framework.xml under the tools category; entries are
   * keyed by framework type id, and an empty list removes the key.
   */
  @com.intellij.openapi.components.State(name = "PhpTestFrameworkSettings", storages = @Storage("php-test-framework.xml"), category = SettingsCategory.TOOLS)
  public static class PhpTestFrameworkApplicationSettingsManager extends PhpTestFrameworkBaseSettingsManager {

    public static PhpTestFrameworkApplicationSettingsManager getInstance() {
      return ApplicationManager.getApplication().getService(PhpTestFrameworkApplicationSettingsManager.class);
    }


    @Override
    public @NotNull List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull PhpTestFrameworkType frameworkType) {
      return myState.getConfigurationsByKey(frameworkType.getID());
    }

    @Override
    public void setConfigurations(@NotNull PhpTestFrameworkType frameworkType, @NotNull List<PhpTestFrameworkConfiguration> configurations) {
      if (configurations.isEmpty()) {
        myState.removeConfigurations(frameworkType.getID());
      }
      else {
        myState.setConfigurationsByKey(frameworkType.getID(), configurations);
      }
    }
  }

  /**
   * Per-project store under the same state and file names, which also reads and clears legacy
   * config holders.
   */
  @com.intellij.openapi.components.State(name = "PhpTestFrameworkSettings", storages = @Storage("php-test-framework.xml"))
  private static class PhpTestFrameworkProjectSettingsManager extends PhpTestFrameworkBaseSettingsManager {

    public static PhpTestFrameworkProjectSettingsManager getInstance(@NotNull Project project) {
      return project.getService(PhpTestFrameworkProjectSettingsManager.class);
    }

    PhpTestFrameworkProjectSettingsManager(@NotNull Project project) {
      super(project);
    }

    @Override
    public @NotNull Set<PhpTestFrameworkType> getFrameworks() {
      Set<PhpTestFrameworkType> frameworks = new HashSet<>();
      frameworks.addAll(super.getFrameworks());
      for (PhpTestFrameworkOldConfigHolder holder : PhpTestFrameworkOldConfigHolder.getInstances()) {
        frameworks.add(holder.getFrameworkType());
      }
      return frameworks;
    }

    /**
     * Returns the first entry flagged local, in stored order, or null.
     */
    public @Nullable PhpTestFrameworkConfiguration getLocalConfig(@NotNull PhpTestFrameworkType frameworkType) {
      for (PhpTestFrameworkConfiguration configuration : getConfigurations(frameworkType)) {
        if (configuration.isLocal()) {
          return configuration;
        }
      }
      return null;
    }

    @Override
    public @NotNull List<PhpTestFrameworkConfiguration> getConfigurations(@NotNull PhpTestFrameworkType frameworkType) {
      // Each stored entry is stamped with the requested framework type, so callers such as
      // setAllConfigurations can group them by getFrameworkType.
      List<PhpTestFrameworkConfiguration> configurations = myState.getConfigurationsByKey(frameworkType.getID());
      if (!configurations.isEmpty()) {
        configurations.forEach(i -> i.setFrameworkType(frameworkType));
        return configurations;
      }

      // Legacy holders are read only when the new-style store has nothing for this type; the first
      // holder of a matching type supplies the list.
      for (PhpTestFrameworkOldConfigHolder holder : PhpTestFrameworkOldConfigHolder.getInstances()) {
        if (holder.getFrameworkType().equals(frameworkType)) {
          return holder.getConfigurations(myProject);
        }
      }
      return new SmartList<>();
    }

    @Override
    public void setConfigurations(@NotNull PhpTestFrameworkType frameworkType, @NotNull List<PhpTestFrameworkConfiguration> configurations) {
      // Matching legacy holders are emptied on every write, so after any write, even an empty one,
      // reads no longer fall back to legacy data.
      for (PhpTestFrameworkOldConfigHolder holder : PhpTestFrameworkOldConfigHolder.getInstances()) {
        if (holder.getFrameworkType().equals(frameworkType)) {
          holder.removeAllConfigurations(myProject);
        }
      }
      if (configurations.isEmpty()) {
        myState.removeConfigurations(frameworkType.getID());
      }
      else {
        myState.setConfigurationsByKey(frameworkType.getID(), configurations);
      }
    }
  }
}
