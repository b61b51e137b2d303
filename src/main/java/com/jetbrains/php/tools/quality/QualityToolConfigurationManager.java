/*
 * Combines configurations from an application-level manager and an optional project-level manager.
 * Without a project manager, every read and write goes to the application manager. With one, reads
 * return application settings minus local ones followed by project settings, and writes split the
 * list by isProjectLevel while preserving the application manager's own local entry.
 * Per-interpreter lookup matches the interpreter id in the manager of the interpreter's level, and
 * missing configurations are created through the tool type's provider.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolConfigurationManager<C extends QualityToolConfiguration> {
  @Nullable
  protected final Project myProject;
  protected QualityToolConfigurationBaseManager<C> myProjectManager;
  protected QualityToolConfigurationBaseManager<C> myApplicationManager;

  protected QualityToolConfigurationManager(@Nullable Project project) {
    myProject = project;
  }


  public List<C> getAllSettings() {
    // Only the application manager exists, so it alone supplies the settings, ensuring its local
    // entry.
    if (myProjectManager == null) return myApplicationManager.initLocalAndGetSettings();

    List<C> settings = new ArrayList<>(myApplicationManager.getSettings());
    // Drops application-level local entries so the only local one comes from the project manager.
    settings.removeIf(o -> o.isLocal());
    return new ArrayList<>(ContainerUtil.concat(settings, myProjectManager.initLocalAndGetSettings()));

  }

  public void setSettings(@NotNull List<C> settings) {
    if (myProjectManager == null) {
      myApplicationManager.setSettings(settings);
      return;
    }

    List<C> applicationLevel = new ArrayList<>();
    List<C> projectLevel = new ArrayList<>();

    for (C config : settings) {
      if (config.isProjectLevel()) {
        projectLevel.add(config);
      }
      else {
        applicationLevel.add(config);
      }
    }
    //keep the existing application-level local settings
    ContainerUtil.addIfNotNull(applicationLevel, ContainerUtil.find(myApplicationManager.getSettings(), o -> o.isLocal()));

    myApplicationManager.setSettings(applicationLevel);
    myProjectManager.setSettings(projectLevel);
  }


  @NotNull
  public C getLocalSettings() {
    // Reads project-level settings only, so a project manager must be set; the local entry is
    // created when none exists.
    C localConfig = ContainerUtil.find(myProjectManager.getSettings(), QualityToolConfiguration::isLocal);
    return localConfig != null ? localConfig : myProjectManager.initLocalSettings();
  }

  @NotNull
  public C getOrCreateConfigurationByInterpreter(@Nullable PhpInterpreter interpreter) {
    return getOrCreateConfigurationByInterpreter(interpreter, false);
  }

  @NotNull
  public C getOrCreateConfigurationByInterpreter(@Nullable PhpInterpreter interpreter, boolean onTheFly) {
    C configuration = getConfigurationByInterpreter(interpreter);
    if (configuration != null) return configuration;

    QualityToolConfigurationProvider<C> provider = myApplicationManager.getQualityToolType().getConfigurationProvider();

    // With no provider to build a configuration, the local settings stand in.
    if (interpreter == null || provider == null) {
      return myProjectManager.initLocalSettings();
    }

    C settings = provider.createConfigurationByInterpreter(interpreter);
    // Stored in the manager matching the interpreter's level, but only when not created on the
    // fly.
    QualityToolConfigurationBaseManager<C> manager = interpreter.isProjectLevel() ? myProjectManager : myApplicationManager;
    if (!onTheFly)
      manager.getSettings().add(settings);

    // On-the-fly configurations are instead filled with defaults taken from the local settings,
    // passing paths through a converter.
    if (onTheFly) {
      // Remote interpreters map local paths to remote ones through path mappings, keeping null as
      // null; without a remote manager the defaults are not filled.
      if (interpreter.isRemote()) {
        PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
        if (remoteInterpreterManager != null) {
          PathMappingSettings mappings = remoteInterpreterManager
            .createPathMappings(myProject, interpreter.getPhpSdkAdditionalData());
          provider.fillSettingsByDefaultValue(settings, getLocalSettings(),
                                              localPath -> localPath == null ? null : mappings.convertToRemote(localPath));
        }
      }
      else {
        provider.fillSettingsByDefaultValue(settings, getLocalSettings(), localPath -> localPath);
      }
    }
    return settings;
  }

  @Nullable
  public C getConfigurationByInterpreter(@Nullable PhpInterpreter interpreter) {
    if (interpreter == null) return getLocalSettings();

    QualityToolConfigurationBaseManager<C> manager = interpreter.isProjectLevel() ? myProjectManager : myApplicationManager;
    // Configuration ids match interpreter ids; null when none matches.
    return ContainerUtil.find(manager.getSettings(), setting -> StringUtil.equals(setting.getId(), interpreter.getId()));
  }

  public void onInterpretersUpdate() {
    // Writes the merged list back, which also ensures the local entry exists and regroups settings
    // by level.
    setSettings(getAllSettings());
  }

  public String getQualityToolName() {
    return myApplicationManager.getQualityToolType().getDisplayName();
  }
}
