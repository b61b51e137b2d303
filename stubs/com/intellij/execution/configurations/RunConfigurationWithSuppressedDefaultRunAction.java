// Stand-in for the IDE platform's RunConfigurationWithSuppressedDefaultRunAction: a marker for configurations that have no plain Run action.
package com.intellij.execution.configurations;

public interface RunConfigurationWithSuppressedDefaultRunAction {
}
