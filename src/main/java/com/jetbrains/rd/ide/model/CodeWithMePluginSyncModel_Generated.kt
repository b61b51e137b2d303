/*
 * Creates this protocol's CodeWithMePluginSyncModel extension once, then returns that same
 * instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMePluginSyncModel get() = getOrCreateExtension(CodeWithMePluginSyncModel::class) { @Suppress("DEPRECATION") CodeWithMePluginSyncModel.create(lifetime, this) }
