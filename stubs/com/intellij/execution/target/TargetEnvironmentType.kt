// Stand-in for the IDE platform's TargetEnvironmentType: a kind of run target (extension point targetEnvironmentType), which makes
// configurations, their settings forms and wizards, and the requests that prepare an environment.
package com.intellij.execution.target

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

abstract class TargetEnvironmentType<C : TargetEnvironmentConfiguration>(id: String) : ContributedTypeBase<C>(id) {

  abstract fun createConfigurable(project: Project,
                                  config: C,
                                  defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): Configurable

  /** The request that prepares an environment of this configuration. */
  abstract fun createEnvironmentRequest(project: Project?, config: C): TargetEnvironmentRequest

  /** Whether the type brings its own wizard for a new target. */
  open fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean = false

  /** The steps of that wizard, which fill in the configuration. */
  open fun createStepsForNewWizard(project: Project,
                                   configToConfigure: C,
                                   runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx>? = null

  companion object {
    @JvmField
    val EXTENSION_NAME: ExtensionPointName<TargetEnvironmentType<*>> = ExtensionPointName.create("com.intellij.targetEnvironmentType")

    /** A copy of the configuration made through its type's serializer. */
    @JvmStatic
    fun <C : TargetEnvironmentConfiguration, T : TargetEnvironmentType<C>> duplicateTargetConfiguration(type: T, template: C): C {
      @Suppress("UNCHECKED_CAST")
      val copy = type.createDefaultConfig()
      val serializer = type.createSerializer(template)
      @Suppress("UNCHECKED_CAST")
      val state = (serializer as com.intellij.openapi.components.PersistentStateComponent<Any>).state
      if (state != null) {
        @Suppress("UNCHECKED_CAST")
        (type.createSerializer(copy) as com.intellij.openapi.components.PersistentStateComponent<Any>).loadState(state)
      }
      copy.displayName = template.displayName
      copy.projectRootOnTarget = template.projectRootOnTarget
      // The copy shares the template's runtime objects, so editing a runtime in one edits it in
      // both; the platform duplicates each runtime.
      copy.runtimes.replaceAllWith(template.runtimes.resolvedConfigs())
      return copy
    }
  }
}
