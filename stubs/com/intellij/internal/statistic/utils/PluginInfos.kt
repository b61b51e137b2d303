// Stand-in for the IDE platform's getPluginInfoById.
@file:JvmName("PluginInfos")

package com.intellij.internal.statistic.utils

import com.intellij.openapi.extensions.PluginId

/**
 * Only the id is kept here; the platform looks up the installed plug-in for its type.
 */
fun getPluginInfoById(pluginId: PluginId?): PluginInfo = PluginInfo(pluginId?.idString)
