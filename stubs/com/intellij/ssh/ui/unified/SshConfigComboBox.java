// Stand-in for the IDE platform's SshConfigComboBox: a chooser of the saved SSH entries.
package com.intellij.ssh.ui.unified;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import kotlin.Pair;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;

public class SshConfigComboBox extends JPanel {
  private final Project myProject;
  private final SshConfigVisibility myVisibility;
  private final JComboBox<SshConfig> myComboBox = new JComboBox<>();

  public SshConfigComboBox(@Nullable Project project, Disposable parentDisposable, SshConfigVisibility visibility) {
    super(new BorderLayout());
    myProject = project;
    myVisibility = visibility;
    add(myComboBox, BorderLayout.CENTER);
    reload();
  }

  public JComboBox<SshConfig> getComboBox() { return myComboBox; }

  /** Fills the list again from the saved entries (only the IDE's for App), keeping the selection when it is still there. */
  public void reload() {
    SshConfig selected = getSelectedSshConfig();
    myComboBox.removeAllItems();
    for (SshConfig config : SshConfigManager.getInstance(myProject).getConfigs()) {
      if (myVisibility == SshConfigVisibility.App && config.isProjectLevel()) continue;
      myComboBox.addItem(config);
    }
    myComboBox.setSelectedItem(selected);
  }

  public @Nullable SshConfig getSelectedSshConfig() { return (SshConfig)myComboBox.getSelectedItem(); }

  /** The selected entry's data and name, or null when none is selected. */
  public @Nullable Pair<SshUiData, String> getSelectedUiDataAndName() {
    SshConfig config = getSelectedSshConfig();
    return config == null ? null : new Pair<>(new SshUiData(config, true), config.getName());
  }

  public void select(@Nullable SshConfig config) {
    if (config != null) {
      boolean present = false;
      for (int i = 0; i < myComboBox.getItemCount(); i++) present |= config.equals(myComboBox.getItemAt(i));
      if (!present) myComboBox.addItem(config);
    }
    myComboBox.setSelectedItem(config);
  }

  /** Makes the chooser about as wide as a text field of that many columns. */
  public void setTextFieldPreferredWidth(int columns) {
    int width = getFontMetrics(getFont()).charWidth('m') * columns;
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }
}
