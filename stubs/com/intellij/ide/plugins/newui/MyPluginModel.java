// Stand-in for the IDE platform's MyPluginModel: the plug-in manager's model of which plug-ins to enable.
package com.intellij.ide.plugins.newui;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.LinkedHashSet;
import java.util.Set;

public class MyPluginModel {
  private final Project myProject;
  private final Set<PluginId> myToEnable = new LinkedHashSet<>();

  public MyPluginModel(@Nullable Project project) { myProject = project; }

  /** A plug-in that is not loaded, or loaded but switched off, counts as disabled. */
  public boolean isDisabled(@NotNull PluginId pluginId) {
    IdeaPluginDescriptor descriptor = PluginManagerCore.getPlugin(pluginId);
    return descriptor == null || !descriptor.isEnabled();
  }

  public void enableById(@NotNull Set<PluginId> pluginIds) { myToEnable.addAll(pluginIds); }

  /** Applies the changes: the stand-in loads no plug-ins later, so enabling one that is not loaded fails. */
  public void apply(@Nullable JComponent parent) throws ConfigurationException {
    for (PluginId id : myToEnable) {
      if (PluginManagerCore.getPlugin(id) == null) {
        throw new ConfigurationException("Plug-in " + id.getIdString() + " is not installed");
      }
    }
    myToEnable.clear();
  }
}
