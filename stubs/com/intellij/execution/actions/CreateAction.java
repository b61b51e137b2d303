// Stand-in for the IDE platform's CreateAction: saves the configuration made from the place the action is invoked at.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public class CreateAction extends AnAction {
  public CreateAction() {
    super("Create Run Configuration");
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ConfigurationContext context = ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace());
    if (context.findExisting() != null) return;
    ConfigurationFromContext fromContext = context.createConfiguration();
    if (fromContext != null) {
      RunManager manager = RunManager.getInstance(context.getProject());
      manager.addConfiguration(fromContext.getConfigurationSettings());
      manager.setSelectedConfiguration(fromContext.getConfigurationSettings());
    }
  }
}
