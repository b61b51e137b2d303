/*
 * Builds the Swing form for the remote-debug run configuration and copies values between its
 * widgets and the configuration's Settings. The constructor calls setupUI first, which creates the
 * custom components and then lays out every field, so all widgets exist before listeners and
 * disposal are wired. resetEditorFrom loads the settings into the widgets and applyEditorTo writes
 * them back, always storing an explicit FILTER or NOT_FILTER choice. The expanded state of the
 * zero-configuration instructions panel is shared project-wide: it is read from
 * PhpProjectDebugConfiguration when the editor is built and written there on apply. Ticking the
 * filter checkbox enables or greys out the server and session id controls.
 */
package com.jetbrains.php.run.remoteDebug;

import com.intellij.DynamicBundle;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.HideableTitledPanel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugConfigInstructionsPanel;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.ui.PhpServerComboBox;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection Duplicates
 */
public class PhpRemoteDebugRunConfigurationEditor extends SettingsEditor<PhpRemoteDebugRunConfiguration> {
  /**
   * Opens the zero-configuration help topic; it is handed to the context help label as the action
   * for its link.
   */
  private static final Runnable OPEN_ZERO_CONFIGURATION_TUTORIAL = () -> HelpManager.getInstance().invokeHelp("php.debugging.zero_configuration");
  private JPanel myMainPanel;
  private PhpServerComboBox myServerComboBox;
  private JTextField mySessionIdTextField;
  private HideableTitledPanel myPreConfigHideablePanel;
  private JBLabel myServerLabel;
  private JCheckBox myFilterConnectionCheckBox;
  private JBLabel myIdeKeyLabel;
  private ContextHelpLabel myContextHelpLabel;

  private final Project myProject;

  public PhpRemoteDebugRunConfigurationEditor(@NotNull final Project project) {
    super();

    setupUI();

    // Ties the combo box's disposal to this editor; it must come after setupUI, because the field
    // is null until then.
    Disposer.register(this, myServerComboBox);
    myProject = project;
    final PhpDebugConfigInstructionsPanel instructionsPanel =
      PhpDebugConfigInstructionsPanel.createRemoteDebugInstructions(() -> myServerComboBox.getSelectedServer());
    instructionsPanel.setBorder(IdeBorderFactory.createEmptyBorder(JBUI.insetsLeft(10)));
    myPreConfigHideablePanel.setContentComponent(instructionsPanel);
    // Restores whether the instructions panel is expanded from the project-level state that
    // applyEditorTo saves.
    myPreConfigHideablePanel.setOn(PhpProjectDebugConfiguration.getInstance(project).getState().isShowPreConfigInRemoteDebug());

    myServerLabel.setLabelFor(myServerComboBox);

    // Lets the combo box hold no server, so a configuration without filtering can be saved with no
    // server name.
    myServerComboBox.setAllowNoServer(true);
    myFilterConnectionCheckBox
      .addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          // Keeps the dependent controls in step with the checkbox whenever the user clicks it.
          updateFilterState(myFilterConnectionCheckBox.isSelected());
        }
      });
  }

  /**
   * Only greys the controls out; their values are still read and stored by applyEditorTo while
   * disabled.
   */
  private void updateFilterState(final boolean isEnable) {
    myServerLabel.setEnabled(isEnable);
    mySessionIdTextField.setEnabled(isEnable);
    myServerComboBox.setEnabled(isEnable);
    myIdeKeyLabel.setEnabled(isEnable);
  }

  @Override
  protected void resetEditorFrom(@NotNull final PhpRemoteDebugRunConfiguration configuration) {
    final PhpRemoteDebugRunConfiguration.Settings settings = configuration.getSettings();

    myServerComboBox.reset(myProject, settings.getServerName());
    mySessionIdTextField.setText(settings.getSessionId());
    // isFilterEnabled resolves NOT_INITIALIZED, so a configuration with a server name but no
    // stored choice opens with the box ticked.
    myFilterConnectionCheckBox.setSelected(settings.isFilterEnabled());
    // setSelected fires no ActionEvent, so the enabled state is refreshed here by hand for the
    // loaded value.
    updateFilterState(myFilterConnectionCheckBox.isSelected());
  }

  @Override
  protected void applyEditorTo(@NotNull final PhpRemoteDebugRunConfiguration configuration) {
    final PhpRemoteDebugRunConfiguration.Settings settings = configuration.getSettings();

    settings.setServerName(myServerComboBox.getSelectedServerName());
    // Trimming turns a whitespace-only id into an empty one, which checkConfiguration rejects when
    // filtering is on.
    settings.setSessionId(mySessionIdTextField.getText().trim());
    // From here on the stored state is never NOT_INITIALIZED, so the server name no longer decides
    // whether filtering is on.
    settings.setFilterState(myFilterConnectionCheckBox.isSelected() ? PhpRemoteDebugRunConfiguration.FilterConnections.FILTER
                                                                    : PhpRemoteDebugRunConfiguration.FilterConnections.NOT_FILTER);


    // Saved to the project-wide debug state rather than to this configuration, so every
    // remote-debug editor in the project shares it.
    PhpProjectDebugConfiguration.getInstance(myProject).getState()
      .setShowPreConfigInRemoteDebug(myPreConfigHideablePanel.isExpanded());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myMainPanel;
  }


  /**
   * Creates the components that need constructor arguments; setupUI calls this first so they exist
   * before being added to the layout.
   */
  private void createUIComponents() {
    myPreConfigHideablePanel = new HideableTitledPanel(PhpBundle.message("PhpDebugConfigurable.zero.configuration"), false);
    String title = PhpBundle.message("PhpRemoteDebugRunConfigurationEditor.filter.connections.help.title");
    String description = PhpBundle.message("PhpRemoteDebugRunConfigurationEditor.filter.connections.help");
    String link = PhpBundle.message("PhpRemoteDebugRunConfigurationEditor.filter.connections.help.link");
    myContextHelpLabel = ContextHelpLabel.createWithLink(title, description, link, OPEN_ZERO_CONFIGURATION_TUTORIAL);
  }

  private void setupUI() {
    createUIComponents();
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    // Three rows: the configuration panel in row 0, the instructions panel in row 1, and a spacer
    // in row 2 that takes up extra height.
    mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    JPanel configurationPanel = new JPanel();
    // Row 0 holds the checkbox, the help label and a spacer; row 1 holds the filter panel spanning
    // all six columns.
    configurationPanel.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
    configurationPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    mainPanel.add(configurationPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    configurationPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null,
      DynamicBundle.getBundle("messages/PhpBundle", PhpRemoteDebugRunConfigurationEditor.class)
        .getString("RunConfigurationEditor.configuration"), 0, 0, null, null));
    JPanel filterPanel = new JPanel();
    // Row 0 holds the server label and the combo box spanning columns 1 and 2; row 1 holds the
    // session id label and the text field spanning columns 1 to 3.
    filterPanel.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    configurationPanel.add(filterPanel, new GridConstraints(1, 0, 1, 6, 0, 3, 3, 3, null, null, null));
    JBLabel serverLabel = new JBLabel();
    myServerLabel = serverLabel;
    loadLabelText(serverLabel,
      DynamicBundle.getBundle("messages/PhpBundle", PhpRemoteDebugRunConfigurationEditor.class)
        .getString("PhpRemoteDebugRunConfigurationEditor.server.label"));
    filterPanel.add(serverLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, new Dimension(46, 14), null));
    PhpServerComboBox serverComboBox = new PhpServerComboBox();
    myServerComboBox = serverComboBox;
    filterPanel.add(serverComboBox, new GridConstraints(0, 1, 1, 2, 0, 1, 3, 3, null, null, null));
    JBLabel ideKeyLabel = new JBLabel();
    myIdeKeyLabel = ideKeyLabel;
    loadLabelText(ideKeyLabel,
      DynamicBundle.getBundle("messages/PhpBundle", PhpRemoteDebugRunConfigurationEditor.class)
        .getString("PhpRemoteDebugRunConfigurationEditor.session.id.label"));
    filterPanel.add(ideKeyLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JTextField sessionIdTextField = new JTextField();
    mySessionIdTextField = sessionIdTextField;
    sessionIdTextField.setText("");
    // The preferred width is 150 and the height is given as -1, so the text field's own preferred
    // height is used.
    filterPanel.add(sessionIdTextField, new GridConstraints(1, 1, 1, 3, 0, 1, 3, 0, null, new Dimension(150, -1), null));
    configurationPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 4, 0, 1, 6, 1, null, null, null));
    JCheckBox filterConnectionCheckBox = new JCheckBox();
    myFilterConnectionCheckBox = filterConnectionCheckBox;
    loadButtonText(filterConnectionCheckBox,
      DynamicBundle.getBundle("messages/PhpBundle", PhpRemoteDebugRunConfigurationEditor.class)
        .getString("PhpRemoteDebugRunConfigurationEditor.auto.config"));
    configurationPanel.add(filterConnectionCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    configurationPanel.add(myContextHelpLabel, new GridConstraints(0, 1, 1, 1, 0, 0, 3, 3, null, null, null));
    mainPanel.add(myPreConfigHideablePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    // Linking the label to the field makes the label's mnemonic move focus into the session id
    // field.
    ideKeyLabel.setLabelFor(sessionIdTextField);
  }

  /**
   * Returns the same panel that createEditor hands to the platform.
   */
  public JComponent getRootComponent() {
    return myMainPanel;
  }

  // The first '&' not followed by another '&' marks the mnemonic character.
  private void loadLabelText(JLabel label, String text) {
    // Example: "Ser&ver:" gives text "Server:" with mnemonic 'v' at index 3; "A&&B" gives "A&B"
    // with no mnemonic; a trailing "&" is dropped; in "&a&b" only 'a' becomes the mnemonic and the
    // second '&' is just removed.
    StringBuffer buffer = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!hasMnemonic && text.charAt(i) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    label.setText(buffer.toString());
    if (hasMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  // The first '&' not followed by another '&' marks the mnemonic character.
  private void loadButtonText(AbstractButton button, String text) {
    // Same parsing as loadLabelText, but the result goes to a button, whose setMnemonic also sets
    // the key that activates it.
    StringBuffer buffer = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!hasMnemonic && text.charAt(i) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    button.setText(buffer.toString());
    if (hasMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
