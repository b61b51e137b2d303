// Stand-in for the Node.js plug-in's run configuration type: runs a JavaScript file with Node.js.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class NodeJsRunConfigurationType extends ConfigurationTypeBase {
  public static final String ID = "NodeJSConfigurationType";

  public NodeJsRunConfigurationType() {
    // This stub has no icon, unlike the Node.js plug-in, which shows the Node.js icon.
    super(ID, "Node.js", "Runs a JavaScript file with Node.js", (javax.swing.Icon)null);
    addFactory(new ConfigurationFactory(this) {
      @Override
      public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new NodeJsRunConfiguration(project, this);
      }
    });
  }
}
