// Stand-in for the web deployment plug-in's DeploymentConfigurable: the settings page of deployment servers (no fields here).
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DeploymentConfigurable implements Configurable {
  public DeploymentConfigurable(@NotNull Project project) { }

  @Override
  public String getDisplayName() { return "Deployment"; }

  @Override
  public @Nullable JComponent createComponent() { return new JPanel(); }

  @Override
  public boolean isModified() { return false; }

  /**
   * Saves nothing in this stub, unlike the plug-in's page, which stores the server settings.
   */
  @Override
  public void apply() { }
}
