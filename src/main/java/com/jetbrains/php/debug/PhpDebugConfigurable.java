package com.jetbrains.php.debug;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "PHP | Debug" settings page: the ports the debuggers connect to, what happens to connections, and the instructions for a
 * debugger set up without a run configuration. The ports field takes a comma-separated list (Xdebug may listen on several).
 */
public class PhpDebugConfigurable implements SearchableConfigurable {
  /**
   * The same string is both the configurable id and the help topic.
   */
  public static final String ID = "reference.webide.settings.project.settings.php.debug";

  private final Project myProject;
  private JPanel myPanel;
  private JTextField myXdebugPortsField;
  private JTextField myZendDebuggerPortField;
  private JTextField myMaxConnectionsField;
  private JCheckBox myBreakAtFirstLineCheckBox;
  private JCheckBox myIgnoreUnregisteredServersCheckBox;
  private JCheckBox myForceBreakOutsideProjectCheckBox;
  private JCheckBox myForceBreakNoPathMappingCheckBox;
  private JCheckBox myIgnoreZRayRequestsCheckBox;
  private PhpDebugAdvancedConfigurationsForm myAdvancedForm;

  public PhpDebugConfigurable(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getDisplayName() {
    return "Debug";
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return ID;
  }

  @Override
  public JComponent createComponent() {
    // The panel is built once. Later calls return it until disposeUIResources clears it.
    if (myPanel != null) return myPanel;
    myXdebugPortsField = new JTextField(12);
    myZendDebuggerPortField = new JTextField(6);
    myMaxConnectionsField = new JTextField(4);
    myBreakAtFirstLineCheckBox = new JCheckBox("Break at first line in PHP scripts");
    myIgnoreUnregisteredServersCheckBox = new JCheckBox("Ignore external connections through unregistered server configurations");
    myForceBreakOutsideProjectCheckBox = new JCheckBox("Force break at first line when a script is outside the project");
    myForceBreakNoPathMappingCheckBox = new JCheckBox("Force break at first line when no path mapping specified");
    myIgnoreZRayRequestsCheckBox = new JCheckBox("Ignore Z-Ray system requests");
    myAdvancedForm = new PhpDebugAdvancedConfigurationsForm();

    myPanel = new JPanel(new GridBagLayout());
    int row = 0;
    // Each addRow returns the index of the next free row.
    row = addRow(row, new JLabel(PhpBundle.message("PhpDebugConfigurable.xdebug.debug.port")), myXdebugPortsField);
    row = addRow(row, new JLabel("Zend Debugger port:"), myZendDebuggerPortField);
    row = addRow(row, new JLabel("Max. simultaneous connections:"), myMaxConnectionsField);
    for (JComponent component : new JComponent[]{myBreakAtFirstLineCheckBox, myIgnoreUnregisteredServersCheckBox,
      myForceBreakOutsideProjectCheckBox, myForceBreakNoPathMappingCheckBox, myIgnoreZRayRequestsCheckBox, myAdvancedForm.getMainComponent()}) {
      row = addRow(row, null, component);
    }
    // The instructions panel is the last row, so the returned index is not needed.
    row = addRow(row, null, PhpDebugConfigInstructionsPanel.createZeroConfigurationInstructions(myProject));
    return myPanel;
  }

  /**
   * With a label, the label goes in column 0 and the component in column 1. Without one, the
   * component spans both columns. Returns row + 1.
   */
  private int addRow(int row, @Nullable JComponent label, @NotNull JComponent component) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridy = row;
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.anchor = GridBagConstraints.WEST;
    if (label != null) {
      constraints.gridx = 0;
      myPanel.add(label, constraints);
      constraints.gridx = 1;
    }
    else {
      constraints.gridx = 0;
      constraints.gridwidth = 2;
    }
    myPanel.add(component, constraints);
    return row + 1;
  }

  /**
   * The ports of a comma-separated list, in order and without repeats.
   */
  @NotNull
  static List<Integer> parsePorts(@NotNull String text) throws ConfigurationException {
    // A LinkedHashSet keeps the first occurrence of each port and drops repeats, so "9003, 9000,
    // 9003" gives [9003, 9000].
    Set<Integer> ports = new LinkedHashSet<>();
    for (String part : text.split(",")) {
      String trimmed = part.trim();
      // Empty parts are skipped, so "9003,,9000," is accepted. One invalid part rejects the whole
      // list.
      if (trimmed.isEmpty()) continue;
      ports.add(parsePort(trimmed));
    }
    // A text with no ports at all, such as "" or " , ", is rejected.
    if (ports.isEmpty()) {
      throw new ConfigurationException(PhpBundle.message("validation.value.is.not.specified.or.invalid",
                                                         PhpBundle.message("PhpDebugConfigurable.xdebug.debug.port")));
    }
    return new ArrayList<>(ports);
  }

  /**
   * The text is trimmed here as well. A non-number, an int overflow and a value outside 1..65535
   * all give the same message.
   */
  public static int parsePort(@NotNull String text) throws ConfigurationException {
    try {
      int port = Integer.parseInt(text.trim());
      if (port >= 1 && port <= 65535) return port;
    }
    catch (NumberFormatException ignored) {
    }
    throw new ConfigurationException("Not a port (1-65535): " + text);
  }

  @NotNull
  static String joinPorts(@NotNull List<Integer> ports) {
    StringBuilder result = new StringBuilder();
    for (Integer port : ports) {
      if (result.length() > 0) result.append(", ");
      result.append(port);
    }
    return result.toString();
  }

  @Override
  public boolean isModified() {
    // Before createComponent or after disposeUIResources there are no fields, so nothing is
    // modified, applied or reset.
    if (myPanel == null) return false;
    PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(myProject).getState();
    PhpApplicationDebugConfiguration.State appState = PhpApplicationDebugConfiguration.getInstance().getState();
    return !myXdebugPortsField.getText().trim().equals(joinPorts(state.getXDebugDebugPorts())) ||
           !myZendDebuggerPortField.getText().trim().equals(String.valueOf(state.getZendDebuggerDebugPort())) ||
           !myMaxConnectionsField.getText().trim().equals(String.valueOf(state.getMaxSimultaneousConnections())) ||
           myBreakAtFirstLineCheckBox.isSelected() != state.isBreakAtFirstLine() ||
           myIgnoreUnregisteredServersCheckBox.isSelected() != state.isIgnoreConnectionsThroughUnregisteredServers() ||
           myForceBreakOutsideProjectCheckBox.isSelected() != state.isXdebugForceBreakWhenOutsideProject() ||
           myForceBreakNoPathMappingCheckBox.isSelected() != state.isXdebugForceBreakWhenNoPathMapping() ||
           myIgnoreZRayRequestsCheckBox.isSelected() != state.isZendDebuggerIgnoreZRaySystemRequests() ||
           myAdvancedForm.isModified(state, appState);
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel == null) return;
    // Everything is checked before anything is written, so a wrong field leaves the settings as they were.
    List<Integer> xdebugPorts = parsePorts(myXdebugPortsField.getText());
    int zendPort = parsePort(myZendDebuggerPortField.getText());
    int maxConnections;
    try {
      maxConnections = Integer.parseInt(myMaxConnectionsField.getText().trim());
    }
    catch (NumberFormatException e) {
      throw new ConfigurationException("Not a number: " + myMaxConnectionsField.getText());
    }
    // At least one connection is required, and there is no upper bound.
    if (maxConnections < 1) throw new ConfigurationException("At least one connection must be allowed");

    // The state is fetched only after every field has passed its check.
    PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(myProject).getState();
    PhpApplicationDebugConfiguration.State appState = PhpApplicationDebugConfiguration.getInstance().getState();
    state.setXDebugDebugPorts(xdebugPorts);
    state.setZendDebuggerDebugPort(zendPort);
    state.setMaxSimultaneousConnections(maxConnections);
    state.setBreakAtFirstLine(myBreakAtFirstLineCheckBox.isSelected());
    state.setIgnoreConnectionsThroughUnregisteredServers(myIgnoreUnregisteredServersCheckBox.isSelected());
    state.setXdebugForceBreakWhenOutsideProject(myForceBreakOutsideProjectCheckBox.isSelected());
    state.setXdebugForceBreakWhenNoPathMapping(myForceBreakNoPathMappingCheckBox.isSelected());
    state.setZendDebuggerIgnoreZRaySystemRequests(myIgnoreZRayRequestsCheckBox.isSelected());
    myAdvancedForm.apply(state, appState);
  }

  @Override
  public void reset() {
    if (myPanel == null) return;
    PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(myProject).getState();
    PhpApplicationDebugConfiguration.State appState = PhpApplicationDebugConfiguration.getInstance().getState();
    myXdebugPortsField.setText(joinPorts(state.getXDebugDebugPorts()));
    myZendDebuggerPortField.setText(String.valueOf(state.getZendDebuggerDebugPort()));
    myMaxConnectionsField.setText(String.valueOf(state.getMaxSimultaneousConnections()));
    myBreakAtFirstLineCheckBox.setSelected(state.isBreakAtFirstLine());
    myIgnoreUnregisteredServersCheckBox.setSelected(state.isIgnoreConnectionsThroughUnregisteredServers());
    myForceBreakOutsideProjectCheckBox.setSelected(state.isXdebugForceBreakWhenOutsideProject());
    myForceBreakNoPathMappingCheckBox.setSelected(state.isXdebugForceBreakWhenNoPathMapping());
    myIgnoreZRayRequestsCheckBox.setSelected(state.isZendDebuggerIgnoreZRaySystemRequests());
    myAdvancedForm.reset(state, appState);
  }

  @Override
  public void disposeUIResources() {
    // Once the panel is null, isModified, apply and reset return at once until createComponent
    // builds the fields again.
    myPanel = null;
    myAdvancedForm = null;
  }
}
