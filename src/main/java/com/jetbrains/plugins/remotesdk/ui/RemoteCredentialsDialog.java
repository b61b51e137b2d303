package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the credentials of an SSH connection by hand: host, port, user name and how to authenticate (password, key pair or
 * the OpenSSH agent and configuration). Each field carries its name, so a tool driving the dialog can find it.
 */
public class RemoteCredentialsDialog extends DialogWrapper {
  /**
   * The port shown at first, and the fallback when the port field does not parse.
   */
  private static final int DEFAULT_SSH_PORT = 22;

  private final JTextField myHostField = named(new JTextField(20), "host");
  private final JTextField myPortField = named(new JTextField(String.valueOf(DEFAULT_SSH_PORT), 5), "port");
  /**
   * Starts with the local user's name, or empty when that property is missing.
   */
  private final JTextField myUserNameField = named(new JTextField(System.getProperty("user.name", ""), 20), "userName");
  /**
   * Lists every AuthType in enum order; the first one is selected at first.
   */
  private final JComboBox<AuthType> myAuthTypeCombo = named(new JComboBox<>(AuthType.values()), "authType");
  private final JPasswordField myPasswordField = named(new JPasswordField(20), "password");
  private final JTextField myPrivateKeyField = named(new JTextField(20), "privateKeyFile");

  public RemoteCredentialsDialog(@Nullable Project project) {
    super(project, true);
    setTitle(RemoteSdkBundle.message("dialog.title.ssh.session"));
    init();
  }

  /**
   * Sets the name and returns the component, so each field can be named where it is declared.
   */
  private static <C extends JComponent> C named(C component, String name) {
    component.setName(name);
    return component;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    addRow(panel, 0, RemoteSdkBundle.message("label.host"), myHostField);
    addRow(panel, 1, RemoteSdkBundle.message("label.port"), myPortField);
    addRow(panel, 2, RemoteSdkBundle.message("label.user.name"), myUserNameField);
    addRow(panel, 3, RemoteSdkBundle.message("label.auth.type"), myAuthTypeCombo);
    addRow(panel, 4, RemoteSdkBundle.message("label.password"), myPasswordField);
    addRow(panel, 5, RemoteSdkBundle.message("label.private.key.file"), myPrivateKeyField);
    return panel;
  }

  private static void addRow(JPanel panel, int row, String label, JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    JLabel jLabel = new JLabel(label);
    // Ties the label to its field, so assistive tools read them together.
    jLabel.setLabelFor(field);
    panel.add(jLabel, c);
    // The same constraints are reused: the label was added in the default column, and the field
    // goes into column 1 and takes all extra width.
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, c);
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    if (StringUtil.isEmptyOrSpaces(myHostField.getText())) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.host.not.specified"), myHostField);
    }
    // Text that is not a number becomes -1; only 1 to 65535 passes, so 0 and 70000 are rejected.
    int port = StringUtil.parseInt(myPortField.getText().trim(), -1);
    if (port <= 0 || port > 65535) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.port.invalid"), myPortField);
    }
    // Only key pair needs a file; an empty password is accepted.
    if (myAuthTypeCombo.getSelectedItem() == AuthType.KEY_PAIR && StringUtil.isEmptyOrSpaces(myPrivateKeyField.getText())) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.private.key.not.specified"), myPrivateKeyField);
    }
    return null;
  }

  /**
   * The credentials as entered; the password is kept only when password authentication is chosen.
   */
  public @NotNull RemoteCredentials createCredentials() {
    AuthType authType = (AuthType)myAuthTypeCombo.getSelectedItem();
    RemoteCredentialsHolder credentials =
      new RemoteCredentialsHolder(myHostField.getText().trim(), StringUtil.parseInt(myPortField.getText().trim(), DEFAULT_SSH_PORT),
                                  myUserNameField.getText().trim(), authType);
    // For any other auth type neither a password nor a key file is set.
    if (authType == AuthType.PASSWORD) {
      // The field gives its password as characters, which are copied into a string here.
      credentials.setPassword(new String(myPasswordField.getPassword()));
    }
    else if (authType == AuthType.KEY_PAIR) {
      credentials.setPrivateKeyFile(myPrivateKeyField.getText().trim());
    }
    return credentials;
  }
}
