// Stand-in for the IDE platform's PluginInfo of usage statistics.
package com.intellij.internal.statistic.utils

/**
 * Here the origin check goes by the id prefix; the platform goes by the plug-in's recorded type.
 */
data class PluginInfo(val id: String?) {
  /** Whether the plug-in is one of the platform maker's own (its id is under com.intellij or com.jetbrains). */
  fun isDevelopedByJetBrains(): Boolean = id != null && (id.startsWith("com.intellij") || id.startsWith("com.jetbrains"))
}
