// Stand-in for the IDE platform's ShowSettingsUtil: shows one settings page in a dialog and applies it on OK.
package com.intellij.openapi.options;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.*;

public class ShowSettingsUtil {
  private static final Logger LOG = Logger.getInstance(ShowSettingsUtil.class);
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() { return ourInstance; }

  public boolean editConfigurable(Project project, Configurable configurable) {
    DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle(configurable.getDisplayName());
        configurable.reset();
        init();
      }

      @Override
      protected JComponent createCenterPanel() { return configurable.createComponent(); }
    };
    boolean ok = dialog.showAndGet();
    if (ok) {
      try {
        if (configurable.isModified()) configurable.apply();
      }
      catch (ConfigurationException e) {
        LOG.warn("Settings not applied: " + e.getMessage());
        ok = false;
      }
    }
    configurable.disposeUIResources();
    return ok;
  }
}
