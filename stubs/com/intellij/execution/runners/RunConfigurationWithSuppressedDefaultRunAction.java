// Stand-in for the IDE platform's RunConfigurationWithSuppressedDefaultRunAction (runners package): a configuration without the plain Run action.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction extends com.intellij.execution.configurations.RunConfigurationWithSuppressedDefaultRunAction {
}
