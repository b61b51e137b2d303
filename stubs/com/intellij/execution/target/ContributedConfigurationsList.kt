// Stand-in for the IDE platform's ContributedConfigurationsList: an ordered list of configurations of contributed types.
package com.intellij.execution.target

import com.intellij.openapi.extensions.ExtensionPointName

open class ContributedConfigurationsList<C : ContributedConfigurationBase, T : ContributedTypeBase<out C>>(
  val extPoint: ExtensionPointName<T>) {
  private val configs = mutableListOf<C>()

  /** The configurations, in the order they were added. */
  fun resolvedConfigs(): List<C> = configs.toList()

  fun addConfig(config: C) {
    configs.add(config)
  }

  fun removeConfig(config: C): Boolean = configs.remove(config)

  fun replaceAllWith(newConfigs: List<C>) {
    configs.clear()
    configs.addAll(newConfigs)
  }

  fun clear() = configs.clear()
}
