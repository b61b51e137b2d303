package com.jetbrains.php.config.servers;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Settings page of one server: its name, host, port and whether path mappings are used; applying writes them into the
 * server.
 */
public class PhpServerConfigurable implements Configurable {
  private final @NotNull Project myProject;
  private final @NotNull PhpServer myServer;
  private final JTextField myNameField = new JTextField();
  private final JTextField myHostField = new JTextField();
  private final JTextField myPortField = new JTextField();
  private final JCheckBox myUsePathMappings = new JCheckBox("Use path mappings");

  public PhpServerConfigurable(@NotNull Project project, @NotNull PhpServer server) {
    myProject = project;
    myServer = server;
  }

  @Override
  public String getDisplayName() {
    return StringUtil.notNullize(myServer.getName());
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel(new GridLayout(0, 2));
    panel.add(new JLabel("Name:"));
    panel.add(myNameField);
    panel.add(new JLabel("Host:"));
    panel.add(myHostField);
    panel.add(new JLabel("Port:"));
    panel.add(myPortField);
    panel.add(myUsePathMappings);
    // Filling the fields here means a fresh component always shows the server's current values.
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    // The port is compared as trimmed text, so "080" against a stored 80 counts as modified while
    // " 80 " does not. Name and host are compared untrimmed.
    return !Objects.equals(myNameField.getText(), StringUtil.notNullize(myServer.getName())) ||
           !Objects.equals(myHostField.getText(), StringUtil.notNullize(myServer.getHost())) ||
           !Objects.equals(myPortField.getText().trim(), String.valueOf(myServer.getPort())) ||
           myUsePathMappings.isSelected() != myServer.isUsePathMappings();
  }

  /**
   * The port must be a number; the other checks are the server's own (see PhpServer.checkConfiguration).
   */
  @Override
  public void apply() throws ConfigurationException {
    int port;
    try {
      // Only the format is checked here. Any int, including 0 or a negative one, passes this step.
      port = Integer.parseInt(myPortField.getText().trim());
    }
    catch (NumberFormatException e) {
      throw new ConfigurationException("Port must be a number: " + myPortField.getText());
    }
    // checkConfiguration runs on a clone, so a failing check leaves myServer untouched. Values are
    // copied back only after it passes, and the path mappings flag is not part of the check.
    PhpServer edited = myServer.clone();
    edited.setName(myNameField.getText());
    edited.setHost(myHostField.getText());
    edited.setPort(port);
    edited.checkConfiguration(myProject);
    myServer.setName(edited.getName());
    myServer.setHost(StringUtil.notNullize(edited.getHost()));
    myServer.setPort(port);
    myServer.setUsePathMappings(myUsePathMappings.isSelected());
  }

  @Override
  public void reset() {
    myNameField.setText(StringUtil.notNullize(myServer.getName()));
    myHostField.setText(StringUtil.notNullize(myServer.getHost()));
    myPortField.setText(String.valueOf(myServer.getPort()));
    myUsePathMappings.setSelected(myServer.isUsePathMappings());
  }
}
