/*
 * Gives each protocol one LocalChangesModel extension, created on first access.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.localChangesModel get() = getOrCreateExtension(LocalChangesModel::class) { @Suppress("DEPRECATION") LocalChangesModel.create(lifetime, this) }
