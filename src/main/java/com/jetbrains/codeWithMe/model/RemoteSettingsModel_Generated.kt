/*
 * Gives each protocol one settings model, created on first access through create.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.`remoteSettingsModel`: RemoteSettingsModel get() = `getOrCreateExtension`(RemoteSettingsModel::class) { RemoteSettingsModel.`create`(lifetime, this) }
