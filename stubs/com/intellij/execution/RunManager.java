// Stand-in for the IDE platform's RunManager: the run configurations of a project, kept in memory.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunManager {
  private static final Key<RunManager> KEY = new Key<>("RunManager");
  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private final Map<ConfigurationFactory, RunConfiguration> myTemplates = new HashMap<>();
  private RunnerAndConfigurationSettings mySelected;
  private final Map<RunConfiguration, List<BeforeRunTask<?>>> myBeforeRunTasks = new java.util.IdentityHashMap<>();

  protected RunManager(@NotNull Project project) { myProject = project; }

  public static @NotNull RunManager getInstance(@NotNull Project project) {
    // Cached in the project's user data here; the platform gets it as a project service.
    synchronized (RunManager.class) {
      RunManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new RunManager(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  /** The template of the factory, made once; new configurations are copies of it. */
  public synchronized @NotNull RunnerAndConfigurationSettings getConfigurationTemplate(@NotNull ConfigurationFactory factory) {
    return new Settings(myTemplates.computeIfAbsent(factory, f -> f.createTemplateConfiguration(myProject)), factory);
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull String name, @NotNull ConfigurationFactory factory) {
    RunConfiguration template = getConfigurationTemplate(factory).getConfiguration();
    return new Settings(factory.createConfiguration(name, template), factory);
  }

  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull RunConfiguration runConfiguration, @NotNull ConfigurationFactory factory) {
    return new Settings(runConfiguration, factory);
  }

  /**
   * No RunManagerListener event is sent here, unlike the platform, which tells listeners of each
   * added configuration.
   */
  public synchronized void addConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
    mySettings.removeIf(existing -> existing.getUniqueID().equals(settings.getUniqueID()));
    mySettings.add(settings);
  }

  /**
   * Removal is silent here too, while the platform notifies RunManagerListener.
   */
  public synchronized void removeConfiguration(@Nullable RunnerAndConfigurationSettings settings) {
    mySettings.remove(settings);
    if (mySelected == settings) mySelected = null;
  }

  /** The steps run before the configuration starts, in order. */
  public synchronized @NotNull List<BeforeRunTask<?>> getBeforeRunTasks(@NotNull RunConfiguration configuration) {
    return new ArrayList<>(myBeforeRunTasks.getOrDefault(configuration, List.of()));
  }

  public synchronized void setBeforeRunTasks(@NotNull RunConfiguration configuration, @NotNull List<BeforeRunTask<?>> tasks) {
    myBeforeRunTasks.put(configuration, new ArrayList<>(tasks));
  }

  public synchronized @NotNull List<RunnerAndConfigurationSettings> getAllSettings() { return new ArrayList<>(mySettings); }

  public synchronized @NotNull List<RunConfiguration> getAllConfigurationsList() {
    List<RunConfiguration> configurations = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) configurations.add(settings.getConfiguration());
    return configurations;
  }

  public synchronized @NotNull List<RunConfiguration> getConfigurationsList(@NotNull ConfigurationType type) {
    List<RunConfiguration> configurations = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getType().getId().equals(type.getId())) configurations.add(settings.getConfiguration());
    }
    return configurations;
  }

  public synchronized @Nullable RunnerAndConfigurationSettings findConfigurationByName(@Nullable String name) {
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getName().equals(name)) return settings;
    }
    return null;
  }

  public synchronized @Nullable RunnerAndConfigurationSettings getSelectedConfiguration() { return mySelected; }

  public synchronized void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings settings) { mySelected = settings; }

  private static final class Settings implements RunnerAndConfigurationSettings {
    private final RunConfiguration myConfiguration;
    private final ConfigurationFactory myFactory;
    private boolean myTemporary;

    private Settings(@NotNull RunConfiguration configuration, @Nullable ConfigurationFactory factory) {
      myConfiguration = configuration;
      myFactory = factory;
    }

    @Override
    public @NotNull RunConfiguration getConfiguration() { return myConfiguration; }

    @Override
    public @NotNull String getName() { return myConfiguration.getName(); }

    @Override
    public void setName(String name) { myConfiguration.setName(name); }

    @Override
    public @Nullable ConfigurationFactory getFactory() { return myFactory; }

    @Override
    public @NotNull ConfigurationType getType() { return myFactory != null ? myFactory.getType() : myConfiguration.getType(); }

    @Override
    public boolean isTemporary() { return myTemporary; }

    @Override
    public void setTemporary(boolean temporary) { myTemporary = temporary; }
  }
}
