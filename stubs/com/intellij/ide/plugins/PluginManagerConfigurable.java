// Stand-in for the IDE platform's PluginManagerConfigurable: a settings page listing the installed plug-ins.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.util.Locale;

public class PluginManagerConfigurable implements Configurable {
  private final Project myProject;
  private String myInstalledSearchQuery = "";

  public PluginManagerConfigurable(Project project) { myProject = project; }

  /** Asks whether to restart now so that plug-in changes take effect; Messages.YES when the user agrees. */
  public static int showRestartDialog() {
    return com.intellij.openapi.ui.Messages.showYesNoDialog("Restart", "Restart to apply the plug-in changes?", "Restart", "Not Now", null);
  }

  /** Shows the installed plug-ins, filtered by the query (its leading '/' tag is dropped). */
  public void openInstalledTab(String option) { myInstalledSearchQuery = option == null ? "" : option; }

  public String getInstalledSearchQuery() { return myInstalledSearchQuery; }

  @Override
  public String getDisplayName() { return "Plugins"; }

  @Override
  public JComponent createComponent() {
    DefaultListModel<String> model = new DefaultListModel<>();
    String filter = myInstalledSearchQuery.startsWith("/") ? "" : myInstalledSearchQuery.toLowerCase(Locale.ROOT);
    for (PluginDescriptor plugin : PluginDescriptorRegistry.getInstance().getPlugins()) {
      String text = (plugin.getName() == null ? plugin.getPluginId().getIdString() : plugin.getName()) + (plugin.getVersion() == null ? "" : " " + plugin.getVersion());
      if (text.toLowerCase(Locale.ROOT).contains(filter)) model.addElement(text);
    }
    return new JScrollPane(new JList<>(model));
  }

  /**
   * Nothing is ever modified or applied here; the platform's page applies plug-in enabling and
   * disabling.
   */
  @Override
  public boolean isModified() { return false; }

  @Override
  public void apply() { }
}
