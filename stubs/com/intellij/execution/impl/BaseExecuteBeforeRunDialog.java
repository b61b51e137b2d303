// Stand-in for the IDE platform's BaseExecuteBeforeRunDialog: lists the project's run configurations with a check box each, ticked
// where a task of the subclass's kind already runs the subclass's target; OK adds, updates or clears those tasks.
package com.intellij.execution.impl;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseExecuteBeforeRunDialog<T extends BeforeRunTask<?>> extends DialogWrapper {
  private final Project myProject;
  private final Map<RunConfiguration, JCheckBox> myBoxes = new LinkedHashMap<>();

  protected BaseExecuteBeforeRunDialog(@NotNull Project project) {
    super(project, true);
    myProject = project;
  }

  @Override
  protected void init() {
    setTitle("Execute " + getTargetDisplayString() + " Before Run");
    for (RunConfiguration configuration : RunManager.getInstance(myProject).getAllConfigurationsList()) {
      boolean running = false;
      for (BeforeRunTask<?> task : RunManager.getInstance(myProject).getBeforeRunTasks(configuration)) {
        if (task.getProviderId() == getTaskId() && task.isEnabled() && isRunning(cast(task))) running = true;
      }
      myBoxes.put(configuration, new JCheckBox(configuration.getName(), running));
    }
    super.init();
  }

  @SuppressWarnings("unchecked")
  private T cast(BeforeRunTask<?> task) { return (T)task; }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel("Run configurations:"));
    for (JCheckBox box : myBoxes.values()) panel.add(box);
    return panel;
  }

  @Override
  protected void doOKAction() {
    RunManager runManager = RunManager.getInstance(myProject);
    BeforeRunTaskProvider<T> provider = BeforeRunTaskProvider.getProvider(myProject, getTaskId());
    for (Map.Entry<RunConfiguration, JCheckBox> entry : myBoxes.entrySet()) {
      RunConfiguration configuration = entry.getKey();
      List<BeforeRunTask<?>> tasks = runManager.getBeforeRunTasks(configuration);
      T existing = null;
      for (BeforeRunTask<?> task : tasks) {
        if (task.getProviderId() == getTaskId()) existing = cast(task);
      }
      if (entry.getValue().isSelected()) {
        if (existing == null && provider != null) {
          existing = provider.createTask(configuration);
          if (existing != null) tasks.add(existing);
        }
        if (existing != null) {
          existing.setEnabled(true);
          update(existing);
        }
      }
      else if (existing != null && isRunning(existing)) {
        clear(existing);
      }
      runManager.setBeforeRunTasks(configuration, tasks);
    }
    super.doOKAction();
  }

  protected abstract String getTargetDisplayString();

  protected abstract Key<T> getTaskId();

  protected abstract boolean isRunning(T task);

  protected abstract void update(@NotNull T task);

  protected abstract void clear(T task);
}
