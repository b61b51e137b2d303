// Stand-in for the IDE platform's LanguageRuntimeType: a language whose tools can be configured on run targets, with their detection there.
package com.intellij.execution.target

import com.intellij.openapi.extensions.ExtensionPointName
import java.util.concurrent.CompletableFuture

abstract class LanguageRuntimeType<C : LanguageRuntimeConfiguration>(id: String) : ContributedTypeBase<C>(id) {

  /** What a detection may ask of the target. */
  interface Introspectable {
    /** The value of the environment variable on the target, or null. */
    fun getEnvironmentVariable(varName: String): CompletableFuture<String?>

    /** The standard output of the command run on the target. */
    fun promiseExecuteScript(script: List<String>): CompletableFuture<String?>

    val targetEnvironmentConfiguration: TargetEnvironmentConfiguration?
      get() = null
  }

  /** Detects the tools on a target and fills in a configuration. */
  interface Introspector<C : LanguageRuntimeConfiguration> {
    fun introspect(subject: Introspectable): CompletableFuture<C?>
  }

  /** The detection for the configuration, or null when the language has none. */
  open fun createIntrospector(config: C): Introspector<C>? = null

  companion object {
    @JvmField
    val EXTENSION_NAME: ExtensionPointName<LanguageRuntimeType<*>> = ExtensionPointName.create("com.intellij.languageRuntimeType")
  }
}
