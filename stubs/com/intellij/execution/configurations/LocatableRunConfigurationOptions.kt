// Stand-in for the IDE platform's LocatableRunConfigurationOptions: the options of a configuration that runs a place in the project.
package com.intellij.execution.configurations

open class LocatableRunConfigurationOptions : RunConfigurationOptions()
