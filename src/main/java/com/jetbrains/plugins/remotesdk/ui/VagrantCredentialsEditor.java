package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.VagrantSupport;
import com.intellij.remote.ui.RemoteSdkEditorForm;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks a Vagrant machine: the folder of its Vagrantfile and, when the Vagrantfile defines several, the machine's name (asked of
 * vagrant when the form is shown).
 */
public class VagrantCredentialsEditor {
  private final VagrantSupport mySupport;
  private final Project myProject;
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private final JBLabel myFolderLabel = new JBLabel(RemoteSdkBundle.message("label.vagrant.instance.folder"));
  private final JBLabel myMachineLabel = new JBLabel(RemoteSdkBundle.message("label.vagrant.machine.name"));
  private final JTextField myFolderField = new JTextField();
  private final JComboBox<String> myMachineCombo = new JComboBox<>();

  public VagrantCredentialsEditor(@NotNull VagrantSupport support, @NotNull RemoteSdkEditorForm parentForm, @Nullable Project project) {
    mySupport = support;
    myProject = project;
    // Editable, so a machine name can be typed before vagrant lists any, and a saved name that is
    // not listed can still be selected.
    myMachineCombo.setEditable(true);
    addRow(0, myFolderLabel, myFolderField);
    addRow(1, myMachineLabel, myMachineCombo);
    // The project's base path is the default folder.
    if (project != null && project.getBasePath() != null) myFolderField.setText(project.getBasePath());
  }

  /**
   * The label goes first in the row with no weight; the field is put in column 1 and takes all the
   * extra width.
   */
  private void addRow(int row, JBLabel label, JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    label.setLabelFor(field);
    myPanel.add(label, c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    myPanel.add(field, c);
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myFolderField;
  }

  /**
   * Lists the machines of the folder's Vagrantfile, keeping the name entered.
   */
  public void onSelected() {
    // Saved first, because removeAllItems clears the entered name.
    Object machine = myMachineCombo.getSelectedItem();
    myMachineCombo.removeAllItems();
    String folder = myFolderField.getText().trim();
    // vagrant is asked only for an existing directory; otherwise the list stays empty.
    if (!folder.isEmpty() && new File(folder).isDirectory()) {
      for (String name : mySupport.getMachineNames(folder)) myMachineCombo.addItem(name);
    }
    // The editable combo takes the saved name back even when it is not among those listed.
    myMachineCombo.setSelectedItem(machine);
  }

  /**
   * The folder and machine entered, or null when no folder is entered.
   */
  public @Nullable VagrantBasedCredentialsHolder getVagrantCredentials() {
    String folder = myFolderField.getText().trim();
    if (folder.isEmpty()) return null;
    Object machine = myMachineCombo.getSelectedItem();
    // A blank name becomes null, meaning no machine is named; " web " becomes "web".
    String machineName = machine == null || machine.toString().isBlank() ? null : machine.toString().trim();
    return new VagrantBasedCredentialsHolder(folder, machineName);
  }

  public void initVagrantSettings(@NotNull VagrantBasedCredentialsHolder credentials) {
    myFolderField.setText(StringUtil.notNullize(credentials.getVagrantFolder()));
    // Lists the folder's machines before the saved name is selected, since onSelected would
    // otherwise restore the previously entered name over it.
    onSelected();
    myMachineCombo.setSelectedItem(credentials.getMachineName());
  }

  /**
   * Checks the folder; when asked to check the machine as well, asks vagrant for the machine's SSH settings and hands them on as
   * a transfer configuration for a connection check.
   */
  public @Nullable ValidationInfo validate(@NotNull Ref<? super FileTransferConfig> configRef, boolean checkMachine) {
    VagrantBasedCredentialsHolder credentials = getVagrantCredentials();
    if (credentials == null) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.vagrant.folder.not.specified"), myFolderField);
    }
    // The folder must hold a file named Vagrantfile, not just exist.
    if (!new File(credentials.getVagrantFolder(), "Vagrantfile").isFile()) {
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.no.vagrantfile.in.folder", credentials.getVagrantFolder()), myFolderField);
    }
    // Without the machine check only the quick file checks run; the query below waits for vagrant
    // to finish.
    if (!checkMachine) return null;
    try {
      RemoteCredentials ssh = mySupport.computeVagrantSettings(myProject, credentials.getVagrantFolder(), credentials.getMachineName()).get();
      // configRef is set only when vagrant returns settings.
      configRef.set(WebDeploymentCredentialsEditor.credentialsAsFileTransferConfig(ssh));
      return null;
    }
    catch (ExecutionException e) {
      // The cause carries vagrant's own message rather than the wrapper's.
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.cannot.get.vagrant.ssh.settings", cause.getMessage()), myFolderField);
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so the caller still sees the interrupt.
      Thread.currentThread().interrupt();
      return new ValidationInfo(RemoteSdkBundle.message("dialog.message.cannot.get.vagrant.ssh.settings", e.getMessage()), myFolderField);
    }
  }

  public @NotNull List<JBLabel> getLabelsColumn() {
    return List.of(myFolderLabel, myMachineLabel);
  }
}
