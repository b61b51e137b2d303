// Stand-in for the IDE platform's ContributedTypeBase: a kind of configuration contributed through an extension point.
package com.intellij.execution.target

import com.intellij.openapi.components.PersistentStateComponent
import javax.swing.Icon

abstract class ContributedTypeBase<C : ContributedConfigurationBase>(val id: String) {
  abstract val displayName: String

  abstract val icon: Icon

  open val helpTopic: String? = null

  /** The state object that saves and loads the configuration. */
  abstract fun createSerializer(config: C): PersistentStateComponent<*>

  abstract fun createDefaultConfig(): C

  /** Called once for a configuration the user has just created. */
  open fun initializeNewlyCreated(config: C) {}

  /** A new configuration of this type with the state of the given one. */
  @Suppress("UNCHECKED_CAST")
  open fun duplicateConfig(config: C): C {
    val copy = createDefaultConfig()
    val state = (createSerializer(config) as PersistentStateComponent<Any>).state
    if (state != null) (createSerializer(copy) as PersistentStateComponent<Any>).loadState(state)
    copy.displayName = config.displayName
    return copy
  }
}
