/*
 * Keeps PHPUnit settings split between an application-level store and a per-project store and
 * shows them to callers as one merged list. For a real project the constructor registers one
 * listener on both stores, so any settings update reruns collision resolution. That pass moves
 * every entry flagged project-level into the project store and keeps the rest at application
 * level. When a project-held application-level entry differs from one of the same name in the
 * application store, it keeps a project-bound copy and warns the user with the affected names.
 */
package com.jetbrains.php.phpunit;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.NullableFunction;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfigurationFactory;
import com.jetbrains.php.testFramework.PhpTestFrameworkStateListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facade over the two stores; with no project store, every read and write goes to the application
 * store alone.
 */
public class PhpUnitSettingsManager implements Disposable {

  /**
   * A null project falls back to the default project, whose instance has no project store because
   * the constructor treats default projects like null.
   */
  public static PhpUnitSettingsManager getInstance(@Nullable Project project) {
    if (project == null) {
      project = ProjectManager.getInstance().getDefaultProject();
    }
    return project.getService(PhpUnitSettingsManager.class);
  }

  /**
   * Null for a null or default project; each method checks it before touching project-level data.
   */
  private final PhpUnitProjectSettingsManager myProjectManager;
  private final PhpUnitApplicationSettingsManager myApplicationManager;

  /**
   * Read only when creating settings on the fly, where remote path mappings need a project.
   */
  @Nullable private Project myProject;

  public PhpUnitSettingsManager(@Nullable Project project) {
    myProject = project;
    myApplicationManager = ApplicationManager.getApplication().getService(PhpUnitApplicationSettingsManager.class);
    if (project == null || project.isDefault()) {
      myProjectManager = null;
    }
    else {
      myProjectManager = project.getService(PhpUnitProjectSettingsManager.class);
      PhpTestFrameworkStateListener listener = new PhpTestFrameworkStateListener() {
        @Override
        public void onSettingsUpdate() {
          resolvePossibleCollisions(project);
        }
      };
      // Both registrations use this instance as parent disposable, so they end when it is
      // disposed.
      myProjectManager.addListener(this, listener);
      myApplicationManager.addListener(this, listener);
      // Runs once at construction so entries loaded from storage in the wrong store are corrected
      // before first use.
      resolvePossibleCollisions(project);
    }
  }

  private void resolvePossibleCollisions(final @NotNull Project project) {
    if (myProjectManager == null) {
      return;
    }
    // Only the project store can hold misplaced application-level entries; if it has none, the
    // full rebuild below is skipped.
    boolean isAnyAppLevelSettings = myProjectManager.getAllSettings().stream().anyMatch(settings -> !settings.isProjectLevel());
    if (!isAnyAppLevelSettings) {
      // Resaving the merged list through setSettings redistributes by flag and moves these entries
      // to the project store.
      boolean isAnyProjectLevelSettings = myApplicationManager.getAllSettings().stream().anyMatch(PhpUnitSettings::isProjectLevel);
      if (isAnyProjectLevelSettings) {
        // just touch settings to copy application project level settings to projects
        setSettings(getAllSettings());
      }
      return;
    }
    // Names of entries that collided, reported in a single warning after both stores are
    // rewritten.
    List<@NlsSafe String> newSettings = new SmartList<>();
    List<PhpUnitSettings> projectLevel = new ArrayList<>();
    List<PhpUnitSettings> applicationLevel = new ArrayList<>();
    for (PhpUnitSettings settings : myApplicationManager.getAllSettings()) {
      if (settings.isProjectLevel()) {
        projectLevel.add(settings);
      }
      else {
        applicationLevel.add(settings);
      }
    }
    for (PhpUnitSettings settings : myProjectManager.getAllSettings()) {
      if (settings.isProjectLevel()) {
        projectLevel.add(settings);
        continue;
      }
      // Matching uses the project-dependent presentable name, so the same entry can match
      // differently across projects.
      PhpUnitSettings existingSetting = myApplicationManager.getSettingsByName(settings.getPresentableName(project));
      if (existingSetting == null) {
        applicationLevel.add(settings);
        continue;
      }
      // An equal duplicate is dropped, since the application store already has it. If project
      // entry X differs from application entry X, the application one stays and the project one
      // survives only as a project-bound copy; if copying yields null, it is lost.
      if (!existingSetting.equals(settings)) {
        PhpUnitSettings copySettings = settings.copyWithSettingsSource(project);
        if (copySettings != null) {
          newSettings.add(existingSetting.getPresentableName(project));
          projectLevel.add(copySettings);
        }
      }
    }
    // Both stores are replaced with the rebuilt lists, so anything not added to either list above
    // is removed.
    myApplicationManager.setSettings(applicationLevel);
    myProjectManager.setSettings(projectLevel);
    if (!newSettings.isEmpty()) {
      showWarning(project, newSettings);
    }
  }

  /**
   * Rechecks placement with the project store's own project, because interpreter changes can alter
   * presentable names.
   */
  public void onInterpretersUpdate() {
    if (myProjectManager == null) {
      return;
    }
    resolvePossibleCollisions(myProjectManager.myProject);
  }

  /**
   * Builds an HTML body: the conflict message, then each name quoted in bold on its own line.
   */
  private static void showWarning(@NotNull Project project, @NotNull List<@NlsSafe String> newSettings) {
    HtmlBuilder builder = new HtmlBuilder().append(PhpBundle.message("PhpUnitConfiguration.interpreter.conflict"));
    for (@NlsSafe String name : newSettings) {
      builder.append(HtmlChunk.br()).append(HtmlChunk.text("'" + name + "'").bold());
    }
    String title = PhpBundle.message("PhpUnitConfiguration.interpreter.conflict.title");
    PhpUnitUtil.NOTIFICATION_GROUP.createNotification(title, builder.toString(), NotificationType.WARNING).notify(project);
  }

  /**
   * Project entries come first, then application entries; the result is a new list, which
   * getOrCreateByInterpreter extends before saving.
   */
  @NotNull
  public List<PhpUnitSettings> getAllSettings() {
    List<PhpUnitSettings> result = new ArrayList<>();
    if (myProjectManager != null) {
      result.addAll(myProjectManager.getAllSettings());
    }
    result.addAll(myApplicationManager.getAllSettings());
    return result;
  }

  /**
   * Both stores are replaced, so passing a partial list deletes omitted entries; with no project
   * store, project-level flags are ignored and all entries go to the application store.
   */
  public void setSettings(@NotNull List<PhpUnitSettings> settings) {
    if (myProjectManager == null) {
      myApplicationManager.setSettings(settings);
      return;
    }
    List<PhpUnitSettings> applicationLevel = new ArrayList<>();
    List<PhpUnitSettings> projectLevel = new ArrayList<>();
    for (PhpUnitSettings phpunit : settings) {
      if (phpunit.isProjectLevel()) {
        projectLevel.add(phpunit);
      }
      else {
        applicationLevel.add(phpunit);
      }
    }
    myApplicationManager.setSettings(applicationLevel);
    myProjectManager.setSettings(projectLevel);
  }

  @Nullable
  public PhpUnitSettings getLocalSettings() {
    return myProjectManager != null ? myProjectManager.getLocalSettings() : null;
  }

  @NotNull
  public PhpUnitSettings getOrCreateByInterpreter(@Nullable PhpInterpreter interpreter) {
    return getOrCreateByInterpreter(interpreter, false);
  }

  @NotNull
  public PhpUnitSettings getOrCreateByInterpreter(@Nullable PhpInterpreter interpreter, boolean onTheFly) {
    PhpUnitSettings settings = getSettingsByInterpreter(interpreter);
    if (settings != null) {
      return settings;
    }
    List<PhpTestFrameworkConfigurationFactory> factories = PhpUnitFrameworkType.getInstance().getFactories();
    for (PhpTestFrameworkConfigurationFactory factory : factories) {
      PhpTestFrameworkConfiguration config = factory.createByInterpreter(interpreter);
      if (config instanceof PhpUnitSettings) {
        PhpUnitSettings newSettings = (PhpUnitSettings)config;
        if (!onTheFly) {
          List<PhpUnitSettings> allSettings = getAllSettings();
          allSettings.add(newSettings);
          setSettings(allSettings);
        }
        else {
          PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
          if (manager != null && interpreter != null) {
            PathMappingSettings mappings = manager.createPathMappings(myProject, interpreter.getPhpSdkAdditionalData());
            PhpUnitSettings localSettings = getLocalSettings();
            if (localSettings != null && myProject != null) {
              // Keeps null paths null and converts the rest through the interpreter's path
              // mappings.
              NullableFunction function = (path) -> path == null ? null : mappings.convertToRemote((String)path);
              factory.fillSettingsByDefaultValue(localSettings, newSettings, function);
            }
          }
        }
        return newSettings;
      }
    }
    // Reached only when no factory produced PhpUnitSettings; with assertions off, null is returned
    // despite the annotation.
    assert false;
    return null;
  }

  @Nullable
  public PhpUnitSettings getSettingsByInterpreter(@Nullable PhpInterpreter interpreter) {
    // A remote interpreter is matched by the name "Interpreter: " plus its name; a null or local
    // interpreter maps to the single local entry.
    if (interpreter != null && interpreter.isRemote()) {
      return getSettingsByName("Interpreter: " + interpreter.getName());
    }
    return getLocalSettings();
  }

  @Nullable
  public PhpUnitSettings getSettingsByName(@Nullable String name) {
    // Null or empty names match nothing; the application store is searched before the project
    // store.
    if (StringUtil.isEmpty(name)) {
      return null;
    }
    PhpUnitSettings phpunit = myApplicationManager.getSettingsByName(name);
    if (phpunit == null && myProjectManager != null) {
      phpunit = myProjectManager.getSettingsByName(name);
    }
    return phpunit;
  }

  @Override
  public void dispose() {
  }

  /**
   * Application copy of the "PhpUnit" component with roaming disabled; the project copy below
   * shares the name but uses project storage.
   */
  @State(name = "PhpUnit", storages = @Storage(value = "php.xml", roamingType = RoamingType.DISABLED))
  public static class PhpUnitApplicationSettingsManager extends PhpUnitBaseSettingsManager {

    public static PhpUnitApplicationSettingsManager getInstance() {
      return ApplicationManager.getApplication().getService(PhpUnitApplicationSettingsManager.class);
    }
  }

  @State(name = "PhpUnit", storages = @Storage("php.xml"))
  private static class PhpUnitProjectSettingsManager extends PhpUnitBaseSettingsManager {

    public static PhpUnitProjectSettingsManager getInstance(@NotNull Project project) {
      return project.getService(PhpUnitProjectSettingsManager.class);
    }

    PhpUnitProjectSettingsManager(@NotNull Project project) {
      super(project);
    }

    @Nullable
    public PhpUnitSettings getLocalSettings() {
      // Returns the first local entry in stored order; any later local entries are never returned.
      for (PhpUnitSettings setting : mySettings) {
        if (setting.isLocal()) {
          return setting;
        }
      }
      return null;
    }
  }
}
