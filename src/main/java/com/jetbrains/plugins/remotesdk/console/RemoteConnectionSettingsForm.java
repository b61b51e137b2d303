/*
 * Builds and runs a Swing panel for choosing a remote connection. The user picks either the
 * SSH-config radio button together with a combo of connectors, or one radio button per
 * SshConnectionProvider extension. The constructor lays out the components, and createPanel must
 * then be called once to fill the combo and subscribe to SSH-config changes and extension
 * add/remove, all tied to the parent disposable. setConnectionTypeAndId pushes a stored choice
 * into the controls, and the getters read it back. In the project-less suggest mode, project-level
 * configs of open projects are offered. Picking one that the project-less manager cannot find
 * shows a setup form and makes doValidate fail until the config is moved.
 */
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.DynamicBundle;
import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.options.ex.Settings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.ui.ApplicationOnlySdkScopeController;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.MutableCollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;
import com.jetbrains.plugins.remotesdk.ui.SshConfigProjectLevelSetupForm;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteConnectionSettingsForm {

  @Deprecated
  public static final RemoteConnector NONE_CONNECTOR = NonSpecifiedRemoteConnector.INSTANCE;

  /**
   * Null means no project; passed to every connector lookup.
   */
  @Nullable private final Project myProject;
  /**
   * Connection type to its radio button; filled in createUIComponents and kept in step with
   * extension add/remove in createPanel.
   */
  private Map<RemoteConnectionType, JRadioButton> myAdditionalConnectors;
  private ComboBox<RemoteConnector> myConfigsCombo;
  /**
   * Read only inside createPanel, so setShowConfigSettingsLink has effect only if called before
   * it.
   */
  private boolean myShowConfigSettingsLink = false;
  private JRadioButton mySshConfig;
  private JPanel myMainPanel;
  private LinkLabel<?> mySshConfigsLink;
  private JPanel myAdditionalConnectorsPlaceholder;
  private SshConfigProjectLevelSetupForm mySshConfigSetupForm;

  /**
   * Honoured only when myProject is null; the constructor asserts the two are never combined.
   */
  private final boolean mySuggestConfigsFromOpenProjects;
  /**
   * Owns the message-bus connection and the extension-point listener registered in createPanel.
   */
  private final Disposable myParentDisposable;
  /**
   * Makes the SSH-config button and every provider button mutually exclusive.
   */
  private final ButtonGroup myButtonGroup = new ButtonGroup();

  public RemoteConnectionSettingsForm(@Nullable final Project project, Disposable parentDisposable) {
    this(project, parentDisposable, false);
  }

  public RemoteConnectionSettingsForm(Disposable parentDisposable, boolean suggestConfigsFromOpenProjects) {
    this(null, parentDisposable, suggestConfigsFromOpenProjects);
  }

  /**
   * A non-null project together with suggest=true is rejected, matching the assert below.
   */
  @Contract("!null,_,true->fail")
  private RemoteConnectionSettingsForm(@Nullable final Project project, Disposable parentDisposable,
                                       boolean suggestConfigsFromOpenProjects) {
    // Components are built before the fields below are set; nothing run during the build reads
    // them.
    $$$setupUI$$$();
    myProject = project;
    myParentDisposable = parentDisposable;
    mySuggestConfigsFromOpenProjects = suggestConfigsFromOpenProjects;
    assert project == null || !suggestConfigsFromOpenProjects;
  }

  /**
   * Call once; a second call would subscribe and register listeners again.
   */
  public JComponent createPanel() {
    // The model starts with the same list updateComboBox later recomputes, whose first entry is
    // the not-specified connector.
    final MutableCollectionComboBoxModel<RemoteConnector> connectors = new MutableCollectionComboBoxModel<>(
      collectConnectionVariants(myProject, mySuggestConfigsFromOpenProjects));

    // Disposed with the parent; every SSH-config change rebuilds the combo list without asking for
    // a particular config to be selected.
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect(myParentDisposable);
    connection.subscribe(SshConfigManager.SSH_CONFIGS, new SshConfigManager.Listener() {
      @Override
      public void sshConfigsChanged() {
        updateComboBox(null);
      }
    });

    myConfigsCombo.setModel(connectors);
    ((ComboBox)myConfigsCombo).setSelectedItem(connectors.getSize() > 0 ? connectors.getElementAt(0) : null);
    // A null item is drawn as the placeholder text, any other as the connector's name.
    myConfigsCombo.setRenderer(SimpleListCellRenderer.create(RemoteSdkBundle.message("none.combobox.placeholder"),
                                                             connector -> connector.getName()));
    // Stays hidden until updateSshConfigSetupForm finds an unresolvable selected config.
    mySshConfigSetupForm.getMainPanel().setVisible(false);
    // Only this mode adds project-level configs of open projects to the combo, so only here can
    // the setup form be needed.
    if (myProject == null && mySuggestConfigsFromOpenProjects) {
      mySshConfig.addItemListener(e -> updateSshConfigSetupForm());
      myConfigsCombo.addItemListener(e -> updateSshConfigSetupForm());
    }

    // Opens the "ssh.settings" page when the panel sits inside a Settings dialog; with no Settings
    // in the data context the click does nothing.
    if (myShowConfigSettingsLink) {
      mySshConfigsLink.setIcon(null);
      mySshConfigsLink.setListener((label, data) -> {
        Settings settings = Settings.KEY.getData(DataManager.getInstance().getDataContext(myMainPanel));
        if (settings != null) {
          settings.select(settings.find("ssh.settings"));
        }
      }, null);
    }
    else {
      mySshConfigsLink.setVisible(false);
    }

    // Provider buttons from createUIComponents join the group here, not during layout.
    myButtonGroup.add(mySshConfig);
    for (JRadioButton button : myAdditionalConnectors.values()) {
      myButtonGroup.add(button);
    }

    // Keeps the radio buttons in sync with providers loaded or unloaded at runtime; the listener
    // goes away with the parent disposable.
    SshConnectionProvider.EP_NAME.addExtensionPointListener(new ExtensionPointListener<SshConnectionProvider>() {
                                                              @Override
                                                              public void extensionAdded(@NotNull SshConnectionProvider extension,
                                                                                         @NotNull PluginDescriptor pluginDescriptor) {
                                                                JRadioButton button = new JRadioButton(extension.getRadioButtonDescription());
                                                                myAdditionalConnectors.put(extension.getTypeForConfigurable(), button);
                                                                myAdditionalConnectorsPlaceholder.add(button);
                                                                myButtonGroup.add(button);
                                                                myAdditionalConnectorsPlaceholder.setVisible(true);
                                                              }

                                                              @Override
                                                              public void extensionRemoved(@NotNull SshConnectionProvider extension,
                                                                                           @NotNull PluginDescriptor pluginDescriptor) {
                                                                JRadioButton button =
                                                                  myAdditionalConnectors.remove(extension.getTypeForConfigurable());
                                                                // A type that never had a button leaves nothing to
                                                                // remove.
                                                                if (button == null) return;
                                                                myButtonGroup.remove(button);
                                                                myAdditionalConnectorsPlaceholder.remove(button);
                                                                // Removing the last provider hides the now-empty
                                                                // placeholder.
                                                                if (myAdditionalConnectors.isEmpty()) {
                                                                  myAdditionalConnectorsPlaceholder.setVisible(false);
                                                                }
                                                              }
                                                            },
                                                            myParentDisposable);
    return myMainPanel;
  }

  /**
   * Rebuilds the combo list. When a config is given, a match of its id against a connector's
   * additional data wins. Otherwise the first match of its name against a connector's id is used.
   * With no match the selection is left to the model.
   */
  private void updateComboBox(@Nullable SshConfig configToSelect) {
    List<RemoteConnector> connectors = collectConnectionVariants(myProject, mySuggestConfigsFromOpenProjects);
    //noinspection unchecked
    ((MutableCollectionComboBoxModel)myConfigsCombo.getModel()).update(connectors);
    if (configToSelect != null) {
      for (RemoteConnector connector : connectors) {
        if (connector.getType() == RemoteConnectionType.SSH_CONFIG && StringUtil.equals(configToSelect.getId(), connector.getAdditionalData())) {
          myConfigsCombo.setSelectedItem(connector);
          return;
        }
      }
      for (RemoteConnector connector : connectors) {
        if (connector.getType() == RemoteConnectionType.SSH_CONFIG && StringUtil.equals(configToSelect.getName(), connector.getId())) {
          myConfigsCombo.setSelectedItem(connector);
          return;
        }
      }
    }
  }

  /**
   * Shows the setup form only when the SSH button is on, the item is an SSH_CONFIG connector, and
   * neither its id nor its name resolves through the manager obtained with a null project.
   */
  private void updateSshConfigSetupForm() {
    boolean visible = false;
    if (mySshConfig.isSelected()) {
      Object selectedItem = myConfigsCombo.getSelectedItem();
      if (selectedItem instanceof RemoteConnector && ((RemoteConnector)selectedItem).getType() == RemoteConnectionType.SSH_CONFIG) {
        // For SSH_CONFIG connectors the id carries the config name and the additional data carries
        // the config id, as updateComboBox also assumes.
        String name = ((RemoteConnector)selectedItem).getId();
        SshConfigManager manager = SshConfigManager.getInstance(null);
        String id = ((RemoteConnector)selectedItem).getAdditionalData();
        SshConfig config = manager.findConfigById(id);
        if (config == null) {
          config = manager.findConfigByName(name);
        }
        if (config == null) {
          visible = true;
          // Cleared first so a project from an earlier selection is not kept when no open project
          // owns this config.
          mySshConfigSetupForm.setProject(null);
          mySshConfigSetupForm.setSshConfigName(name);
          // Hands the form the first open project whose manager resolves the config by id, else by
          // name; the form stays visible either way.
          for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            manager = SshConfigManager.getInstance(project);
            config = manager.findConfigById(id);
            if (config == null) {
              config = manager.findConfigByName(name);
            }
            if (config != null) {
              mySshConfigSetupForm.setProject(project);
              break;
            }
          }
        }
      }
    }
    mySshConfigSetupForm.getMainPanel().setVisible(visible);
  }

  /**
   * Invalid exactly while the setup form is shown; the message is anchored on the combo, and null
   * means valid.
   */
  @Nullable
  public ValidationInfo doValidate() {
    if (mySshConfigSetupForm.getMainPanel().isVisible()) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.selected.config.project.level.please.move.it.to.ide.level"),
                                myConfigsCombo);
    }
    return null;
  }

  /**
   * A null or NONE type selects the SSH button with the not-specified connector. A type with a
   * provider button selects that button and leaves the combo alone. Any other type selects the SSH
   * button and looks up the combo entry by type and id.
   */
  public void setConnectionTypeAndId(@Nullable RemoteConnectionType connectionType, @Nullable String id) {
    if(connectionType == null || connectionType == RemoteConnectionType.NONE) {
      mySshConfig.setSelected(true);
      setConnectorSelectionById(connectionType, NonSpecifiedRemoteConnector.ID);
      return;
    }
    final JRadioButton button = myAdditionalConnectors.get(connectionType);
    if(button != null) {
      button.setSelected(true);
    } else {
      mySshConfig.setSelected(true);
      setConnectorSelectionById(connectionType, id);
    }
  }

  /**
   * Indexes into the combo by position, so it relies on a fresh collectConnectionVariants call
   * listing connectors in the same order as the model. The first match wins; with no match the
   * selection is unchanged.
   */
  private void setConnectorSelectionById(@Nullable RemoteConnectionType connectionType, @Nullable String id) {
    final List<RemoteConnector> connectors = collectConnectionVariants(myProject, mySuggestConfigsFromOpenProjects);
    for (int i = 0; i < connectors.size(); i++) {
      RemoteConnector c = connectors.get(i);
      // Two null ids count as equal; otherwise ids are compared with equals.
      if (connectionType == c.getType() && ((id == null && c.getId() == null) || (id != null && id.equals(c.getId())))) {
        myConfigsCombo.setSelectedIndex(i);
        break;
      }
    }
  }

  /**
   * Null when the combo holds no selection or a non-connector item.
   */
  @Nullable
  private RemoteConnector getSelected() {
    final Object selected = myConfigsCombo.getSelectedItem();

    if(selected instanceof RemoteConnector) {
      return (RemoteConnector)selected;
    } else {
      return null;
    }
  }

  /**
   * With the SSH button on and a connector chosen, returns that connector's type. Otherwise it
   * returns the type of the selected provider button. Failing both it returns NONE, which also
   * covers the SSH button being on with nothing chosen.
   */
  @NotNull
  public RemoteConnectionType getConnectionType() {
    if(mySshConfig.isSelected()) {
        final RemoteConnector connector = getSelected();
        if(connector != null) {
          final RemoteConnectionType type = connector.getType();
          return type;
        }
    }

    for (Map.Entry<RemoteConnectionType, JRadioButton> entry : myAdditionalConnectors.entrySet()) {
      if (entry.getValue().isSelected()) {
        final RemoteConnectionType type = entry.getKey();
        return type;
      }
    }

    final RemoteConnectionType type = RemoteConnectionType.NONE;
    return type;
  }

  /**
   * Gives an empty string, not null, when the SSH button is off or nothing is chosen;
   * getAdditionalData gives null in the same cases.
   */
  public String getConnectionId() {
    if(mySshConfig.isSelected()) {
      final RemoteConnector connector = getSelected();
      if(connector != null) {
        return connector.getId();
      }
    }
    return "";
  }

  public String getAdditionalData() {
    if(mySshConfig.isSelected()) {
      final RemoteConnector connector = getSelected();
      if(connector != null) {
        return connector.getAdditionalData();
      }
    }
    return null;
  }

  /**
   * The order is the not-specified connector, then the project's SSH configs and provider
   * connectors, then in suggest mode the project-level configs of each open project. Example: two
   * open projects with one project-level config each add two more entries.
   */
  private static List<RemoteConnector> collectConnectionVariants(@Nullable Project project, boolean suggestConfigsFromOpenProjects) {
    List<RemoteConnector> connectors = new ArrayList<>();

    connectors.add(NonSpecifiedRemoteConnector.INSTANCE);
    connectors.addAll(RemoteConnectionUtil.getAllRemoteConnectors(project));
    if (project == null && suggestConfigsFromOpenProjects) {
      for (Project otherProject : ProjectManager.getInstance().getOpenProjects()) {
        for (SshConfig config : RemoteSdkUtil.getSshConfigList(otherProject)) {
          if (config.isProjectLevel()) {
            connectors.add(new SshConfigConnector(config));
          }
        }
      }
    }
    return connectors;
  }

  /**
   * Must be called before createPanel to take effect.
   */
  public void setShowConfigSettingsLink(boolean showConfigSettingsLink) {
    myShowConfigSettingsLink = showConfigSettingsLink;
  }

  /**
   * Creates one provider radio button per extension, stacked vertically, or hides the placeholder
   * when there are none. The setup form's move callback refreshes the combo and reselects the
   * moved config.
   */
  private void createUIComponents() {
    myAdditionalConnectorsPlaceholder = new JPanel();
    SshConnectionProvider[] connectionProviders = SshConnectionProvider.EP_NAME.getExtensions();
    int number = connectionProviders.length;
    myAdditionalConnectors = new HashMap<>();
    if (number > 0) {
      myAdditionalConnectorsPlaceholder.setLayout(new BoxLayout(myAdditionalConnectorsPlaceholder, BoxLayout.Y_AXIS));
      for (SshConnectionProvider provider : connectionProviders) {
        JRadioButton button = new JRadioButton(provider.getRadioButtonDescription());
        myAdditionalConnectors.put(provider.getTypeForConfigurable(), button);
        myAdditionalConnectorsPlaceholder.add(button);
      }
    }
    else {
      myAdditionalConnectorsPlaceholder.setVisible(false);
    }
    mySshConfigSetupForm = new SshConfigProjectLevelSetupForm(null, null, new SshConfigProjectLevelSetupForm.Listener() {
      @Override
      public void onConfigMoved(@NotNull SshConfig sshConfig) {
        updateComboBox(sshConfig);
      }
    }, ApplicationOnlySdkScopeController.INSTANCE);
  }

  /**
   * The main grid holds the titled settings panel and a spacer below it. The settings grid puts
   * provider buttons in row 0, the setup form in row 1, and the SSH button with the combo and the
   * link in row 2.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JPanel settingsPanel = new JPanel();
    settingsPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    settingsPanel.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    mainPanel.add(settingsPanel, new GridConstraints(0, 0, 1, 1, 1, 1, 3, 1, null, null, null));
    settingsPanel.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(
      BorderFactory.createEtchedBorder(),
      DynamicBundle.getBundle("messages/RemoteSdkBundle", RemoteConnectionSettingsForm.class).getString("settings.connection.settings"),
      0, 0, null, null));
    settingsPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    JPanel setupFormPanel = new JPanel();
    setupFormPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    settingsPanel.add(setupFormPanel, new GridConstraints(1, 0, 1, 1, 1, 1, 3, 3, null, null, null, 0, true));
    setupFormPanel.add(mySshConfigSetupForm.$$$getRootComponent$$$(),
                       new GridConstraints(0, 0, 1, 1, 0, 0, 3, 3, null, null, null));
    settingsPanel.add(myAdditionalConnectorsPlaceholder,
                      new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, true));
    JPanel sshConfigPanel = new JPanel();
    sshConfigPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    settingsPanel.add(sshConfigPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, true));
    JRadioButton sshConfigButton = new JRadioButton();
    mySshConfig = sshConfigButton;
    sshConfigButton.setActionCommand("");
    $$$loadButtonText$$$(sshConfigButton,
                         DynamicBundle.getBundle("messages/RemoteSdkBundle", RemoteConnectionSettingsForm.class)
                           .getString("remote.connection.setting.ssh.config.label"));
    sshConfigPanel.add(sshConfigButton, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    ComboBox<RemoteConnector> configsCombo = new ComboBox<>();
    myConfigsCombo = configsCombo;
    // Minimum width of 40 so a long connector name cannot force the row wider.
    sshConfigPanel.add(configsCombo, new GridConstraints(0, 1, 1, 1, 8, 0, 7, 0, new Dimension(40, -1), null, null));
    LinkLabel<?> configsLink = new LinkLabel<>();
    mySshConfigsLink = configsLink;
    $$$loadLabelText$$$(configsLink,
                        DynamicBundle.getBundle("messages/RemoteSdkBundle", RemoteConnectionSettingsForm.class)
                          .getString("remote.connection.settings.set.up.configs.action.label"));
    settingsPanel.add(configsLink, new GridConstraints(2, 1, 1, 1, 8, 0, 0, 0, null, null, null));
    mainPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    new ButtonGroup();
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  // Sets the label text, treating the first single '&' as the mnemonic marker
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Example: "Set &up" gives text "Set up" with mnemonic 'u' at index 4; "A&&B" gives "A&B" with
    // no mnemonic; a trailing lone '&' is dropped.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  // Sets the button text, treating the first single '&' as the mnemonic marker
  private void $$$loadButtonText$$$(AbstractButton button, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Same parsing as the label variant: only the first '&' followed by a non-'&' marks the
    // mnemonic, and "&&" yields one literal '&'.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    button.setText(result.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
