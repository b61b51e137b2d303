/*
 * Gives each protocol one SettingsModel, created on first access with the protocol's lifetime.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.settingsModel get() = getOrCreateExtension(SettingsModel::class) { SettingsModel.create(lifetime, this) }
