package com.jetbrains.plugins.remotesdk.target.vagrant.wizard

import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetWizardModel
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentConfiguration

/**
 * What the steps of the Vagrant target wizard share: the target being configured and the language
 * runtime it is made for.
 */
class VagrantTargetWizardModel(val project: Project, override val subject: VagrantEnvironmentConfiguration) : TargetWizardModel() {
  var languageType: LanguageRuntimeType<*>? = null
    set(value) {
      // Changing the runtime type drops the cached configuration, so the next read builds one for
      // the new type.
      field = value
      introspectedConfig = null
    }

  private var introspectedConfig: LanguageRuntimeConfiguration? = null

  /** The runtime configuration that introspection fills in, made once from [languageType]; null without one. */
  val languageConfigForIntrospection: LanguageRuntimeConfiguration?
    get() {
      val type = languageType ?: return null
      // Built once and kept until the type changes, so introspection results are not lost.
      return introspectedConfig ?: type.createDefaultConfig().also { introspectedConfig = it }
    }
}
