// Stand-in for the IDE platform's TargetEnvironmentConfiguration: a named run target of some type, with the language runtimes set up on it.
package com.intellij.execution.target

abstract class TargetEnvironmentConfiguration(typeId: String) : ContributedConfigurationBase(typeId, TargetEnvironmentType.EXTENSION_NAME) {
  val runtimes: ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<*>> =
    ContributedConfigurationsList(LanguageRuntimeType.EXTENSION_NAME)

  /** The project folder's place on the target (empty when none is set). */
  open var projectRootOnTarget: String = ""

  var uuid: String = java.util.UUID.randomUUID().toString()
}
