// Stand-in for the IDE platform's BoundConfigurable: a named settings page built with the UI builder.
package com.intellij.openapi.options

import javax.swing.JComponent

abstract class BoundConfigurable(private val displayName: String, private val helpTopic: String? = null) : DslConfigurableBase(), Configurable {
  override fun getDisplayName(): String = displayName

  override fun getHelpTopic(): String? = helpTopic

  override fun createComponent(): JComponent = super<DslConfigurableBase>.createComponent()

  override fun isModified(): Boolean = super<DslConfigurableBase>.isModified()

  override fun apply() = super<DslConfigurableBase>.apply()

  override fun reset() = super<DslConfigurableBase>.reset()

  override fun disposeUIResources() = super<DslConfigurableBase>.disposeUIResources()
}
