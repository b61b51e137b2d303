// Stand-in for the IDE platform's BrowsableTargetEnvironmentType: a target type that can browse the target's files for a text field.
package com.intellij.execution.target

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextComponentAccessor
import java.awt.Component
import java.awt.event.ActionListener
import java.util.function.Supplier

interface BrowsableTargetEnvironmentType {
  fun <T : Component> createBrowser(project: Project,
                                    title: String,
                                    textComponentAccessor: TextComponentAccessor<T>,
                                    component: T,
                                    configurationSupplier: Supplier<out TargetEnvironmentConfiguration>,
                                    targetBrowserHints: TargetBrowserHints): ActionListener

  /** A settings form that can hand out the configuration as edited so far (not yet applied). */
  interface ConfigurableCurrentConfigurationProvider {
    fun getCurrentConfiguration(): TargetEnvironmentConfiguration
  }
}
