package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

/**
 * Gets or lazily creates the protocol's single StatusBarModel extension.
 */
val IProtocol.statusBarModel get() = getOrCreateExtension(StatusBarModel::class) { @Suppress("DEPRECATION") StatusBarModel.create(lifetime, this) }
