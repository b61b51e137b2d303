package com.jetbrains.php.config.servers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.Component;
import java.net.URI;
import java.util.List;

/**
 * Form of the "import from deployment" dialog: picks one of the project's deployment servers and the path of its deployment
 * root on the server, and makes a PHP server with the deployment's host, port and path mappings.
 */
public class PhpImportPathMappingsForm {
  private final Project myProject;
  private final JComboBox<WebServerConfig> myDeploymentServers = new JComboBox<>();
  private final JTextField myDeploymentRoot = new JTextField();
  private JPanel myPanel;

  /**
   * The server list is read once, here. Deployment servers added later show only in a new form.
   */
  public PhpImportPathMappingsForm(@NotNull Project project, @NotNull Disposable parentDisposable) {
    myProject = project;
    for (WebServerConfig server : GroupedServersConfigManager.getInstance(project).getServers()) {
      myDeploymentServers.addItem(server);
    }
    // Each entry shows the server's name instead of the config object's toString.
    myDeploymentServers.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof WebServerConfig) setText(((WebServerConfig)value).getName());
        return this;
      }
    });
  }

  public @NotNull JComponent createComponent() {
    // The panel is built once and kept until disposeUIResources clears it. A later call builds a
    // new panel around the same combo box and text field.
    if (myPanel == null) {
      myPanel = new JPanel();
      myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
      // With no deployment servers only a message is shown, nothing can be selected, and getServer
      // returns null.
      if (myDeploymentServers.getItemCount() == 0) {
        JLabel none = new JLabel(PhpBundle.message("debug.server.import.from.deployment.no.deployment.configurations.message"));
        none.setToolTipText(PhpBundle.message("debug.server.import.from.deployment.no.deployment.configurations.tooltip"));
        myPanel.add(none);
      }
      else {
        myPanel.add(myDeploymentServers);
        myPanel.add(new JLabel(PhpBundle.message("debug.server.import.from.deployment.deployment.root.label")));
        myPanel.add(myDeploymentRoot);
      }
    }
    return myPanel;
  }

  /** The chosen deployment server as a PHP server (named like it, at its web URL's host and port, with its mappings), or null. */
  public @Nullable PhpServer getServer() {
    WebServerConfig deployment = (WebServerConfig)myDeploymentServers.getSelectedItem();
    if (deployment == null) return null;
    URI url;
    try {
      // A malformed URL makes URI.create throw IllegalArgumentException, which gives null instead
      // of an error.
      url = URI.create(deployment.getUrl().trim());
    }
    catch (IllegalArgumentException e) {
      return null;
    }
    // A URL without a host, such as a bare path, also gives null.
    if (StringUtil.isEmpty(url.getHost())) return null;
    int port = url.getPort() > 0 ? url.getPort() : "https".equalsIgnoreCase(url.getScheme()) ? 443 : 80;
    List<PathMappingSettings.PathMapping> mappings = PhpPathMappingsConverter.getMappings(myProject, deployment, myDeploymentRoot.getText());
    PhpServer server = new PhpServer();
    server.setName(deployment.getName());
    server.setHost(url.getHost());
    server.setPort(port);
    server.setMappings(mappings);
    // Path mappings are switched on only when the deployment yields at least one.
    server.setUsePathMappings(!mappings.isEmpty());
    server.setDeploymentServerId(deployment.getId());
    return server;
  }

  public void disposeUIResources() {
    myPanel = null;
  }
}
