// Stand-in for the IDE platform's ModuleAwareProjectConfigurable: a project settings page made of one page per module.
package com.intellij.application.options;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModuleAwareProjectConfigurable<T extends Configurable> implements Configurable {
  private final Project myProject;
  private final String myDisplayName;
  private final String myHelpTopic;
  private final Map<Module, T> myModuleConfigurables = new LinkedHashMap<>();

  public ModuleAwareProjectConfigurable(@NotNull Project project, @NotNull String displayName, @Nullable String helpTopic) {
    myProject = project;
    myDisplayName = displayName;
    myHelpTopic = helpTopic;
  }

  protected abstract @NotNull T createModuleConfigurable(@NotNull Module module);

  @Override
  public String getDisplayName() { return myDisplayName; }

  @Override
  public @Nullable String getHelpTopic() { return myHelpTopic; }

  /** One module's page as it is; several modules get a tab each. */
  @Override
  public JComponent createComponent() {
    myModuleConfigurables.clear();
    Module[] modules = ModuleManager.getInstance(myProject).getModules();
    for (Module module : modules) myModuleConfigurables.put(module, createModuleConfigurable(module));
    if (myModuleConfigurables.size() == 1) return myModuleConfigurables.values().iterator().next().createComponent();
    JTabbedPane tabs = new JTabbedPane();
    for (Map.Entry<Module, T> entry : myModuleConfigurables.entrySet()) {
      tabs.addTab(entry.getKey().getName(), entry.getValue().createComponent());
    }
    return tabs;
  }

  @Override
  public boolean isModified() {
    for (T configurable : myModuleConfigurables.values()) if (configurable.isModified()) return true;
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (T configurable : myModuleConfigurables.values()) configurable.apply();
  }

  @Override
  public void reset() {
    for (T configurable : myModuleConfigurables.values()) configurable.reset();
  }

  @Override
  public void disposeUIResources() {
    for (T configurable : myModuleConfigurables.values()) configurable.disposeUIResources();
    myModuleConfigurables.clear();
  }
}
