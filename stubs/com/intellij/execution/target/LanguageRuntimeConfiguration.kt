// Stand-in for the IDE platform's LanguageRuntimeConfiguration: where a language's tools live on a run target.
package com.intellij.execution.target

abstract class LanguageRuntimeConfiguration(typeId: String) : ContributedConfigurationBase(typeId, LanguageRuntimeType.EXTENSION_NAME)
