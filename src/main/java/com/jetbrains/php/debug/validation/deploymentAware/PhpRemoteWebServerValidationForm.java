/*
 * Wraps a web-server combo box used to choose the deployment server to validate against. The
 * constructor places the combo in a panel supplied by the caller and links the caller's label to
 * it. reset and apply move the chosen server's id between the combo and a
 * PhpWebServerValidationCache.State, and createWebServerValidator builds a
 * PhpRemoteWebServerValidator for the current selection. disposeUI releases the combo.
 */
package com.jetbrains.php.debug.validation.deploymentAware;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.php.debug.validation.PhpRemoteWebServerValidator;
import com.jetbrains.php.debug.validation.PhpWebServerValidationCache;
import com.jetbrains.php.debug.validation.PhpWebServerValidator;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PhpRemoteWebServerValidationForm {
  @NotNull private final WebServerCombo myWebServerCombo;

  public PhpRemoteWebServerValidationForm(@NotNull Project project,
                                          @NotNull JPanel panel,
                                          @NotNull JLabel label) {
    myWebServerCombo = new WebServerCombo(false, -1, false, false);
    // Fixes the preferred width at 200 pixels while keeping the combo's own preferred height.
    myWebServerCombo.setPreferredSize(new Dimension(200, myWebServerCombo.getPreferredSize().height));
    myWebServerCombo.setProject(project);
    // Called with null before reset has had a chance to select a stored server.
    myWebServerCombo.resetToServerOrGroup(null);

    // Replaces whatever layout the panel had, so the combo fills the panel's centre.
    panel.setLayout(new BorderLayout());
    panel.add(myWebServerCombo, BorderLayout.CENTER);
    label.setLabelFor(myWebServerCombo);
  }

  public PhpWebServerValidator createWebServerValidator(@NotNull Project project, @NotNull JComponent parent) {
    // Uses whatever is selected now. It does not check for a null selection itself; isValid is the
    // method that reports whether a server is chosen.
    return new PhpRemoteWebServerValidator(project, Deployable.create(myWebServerCombo.getSelectedServer(), project), parent);
  }

  public void setVisible(boolean visible) {
    myWebServerCombo.setVisible(visible);
  }

  public boolean isValid() {
    return myWebServerCombo.getSelectedServer() != null;
  }

  public void apply(@NotNull PhpWebServerValidationCache.State state) {
    WebServerConfig server = myWebServerCombo.getSelectedServer();
    // With no selection, the stored id is left as it was rather than cleared.
    if (server != null) {
      state.setDeploymentServerId(server.getId());
    }
  }

  public void reset(@NotNull Project project, @NotNull PhpWebServerValidationCache.State state) {
    GroupedServersConfigManager configManager = GroupedServersConfigManager.getInstance(project);
    WebServerConfig server = configManager.findServer(state.getDeploymentServerId());
    // If the stored id no longer matches any configured server, the combo keeps its current
    // selection.
    if (server != null) {
      myWebServerCombo.selectServer(server);
    }
  }

  public void disposeUI() {
    Disposer.dispose(myWebServerCombo);
  }
}
