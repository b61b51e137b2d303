// Stand-in for the IDE platform's RunConfigurationOptions: the stored options of a run configuration.
package com.intellij.execution.configurations

import com.intellij.openapi.components.BaseState

open class RunConfigurationOptions : BaseState()
