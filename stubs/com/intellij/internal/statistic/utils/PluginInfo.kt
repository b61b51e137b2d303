// Stand-in for the IDE platform's PluginInfo of usage statistics.
package com.intellij.internal.statistic.utils

data class PluginInfo(val id: String?)
