/*
 * Exposes ShellModel as a per-protocol extension, creating it on first access.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.shellModel get() = getOrCreateExtension(ShellModel::class) { @Suppress("DEPRECATION") ShellModel.create(lifetime, this) }
