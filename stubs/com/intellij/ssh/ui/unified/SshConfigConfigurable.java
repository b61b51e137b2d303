// Stand-in for the IDE platform's SSH settings page: lists the SSH entries and removes the selected one.
package com.intellij.ssh.ui.unified;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public abstract class SshConfigConfigurable implements Configurable {
  protected final Project myProject;
  private DefaultListModel<SshConfig> myModel;

  protected SshConfigConfigurable(Project project) { myProject = project; }

  @Override public String getDisplayName() { return "SSH Configurations"; }

  @Override
  public JComponent createComponent() {
    myModel = new DefaultListModel<>();
    SshConfigManager.getInstance(myProject).getConfigs().forEach(myModel::addElement);
    JList<SshConfig> list = new JList<>(myModel);
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> {
      SshConfig selected = list.getSelectedValue();
      if (selected != null) myModel.removeElement(selected);
    });
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(list), BorderLayout.CENTER);
    panel.add(remove, BorderLayout.SOUTH);
    return panel;
  }

  private List<SshConfig> edited() {
    List<SshConfig> result = new ArrayList<>();
    if (myModel != null) for (int i = 0; i < myModel.size(); i++) result.add(myModel.get(i));
    return result;
  }

  @Override
  public boolean isModified() { return myModel != null && !edited().equals(SshConfigManager.getInstance(myProject).getConfigs()); }

  @Override
  public void apply() {
    SshConfigManager manager = SshConfigManager.getInstance(myProject);
    List<SshConfig> kept = edited();
    for (SshConfig config : manager.getConfigs()) if (!kept.contains(config)) manager.removeConfig(config);
  }

  public static final class Main extends SshConfigConfigurable {
    public Main(Project project) { super(project); }
  }
}
