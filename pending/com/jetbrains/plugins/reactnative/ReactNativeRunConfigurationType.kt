/*
 * Registers the React Native run configuration type under the id "ReactNative", with one factory
 * that creates ReactNativeRunConfiguration templates. The type and its factory allow use during
 * indexing. Holder.instance returns the registered type.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue

class ReactNativeRunConfigurationType : ConfigurationTypeBase(
  "ReactNative",
  JSDebuggerBundle.message("react.native.config.name"),
  null,
  NotNullLazyValue.createValue { AllIcons.FileTypes.JavaScript }) {

  init {
    // The single factory of this type; its id "React Native" differs from the type id
    // "ReactNative".
    addFactory(object : ConfigurationFactory(this) {
      override fun createTemplateConfiguration(project: Project): RunConfiguration {
        return ReactNativeRunConfiguration(project, this)
      }

      override fun getId(): String = "React Native"
      // Lets the configuration be edited while the IDE is indexing.
      override fun isEditableInDumbMode() = true
    })
  }

  override fun isDumbAware() = true
  override fun getHelpTopic(): String = "reference.dialogs.rundebug.ReactNative"

  companion object Holder {
    @JvmStatic
    val instance: ReactNativeRunConfigurationType by lazy {
      ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType::class.java)
    }
  }

}
