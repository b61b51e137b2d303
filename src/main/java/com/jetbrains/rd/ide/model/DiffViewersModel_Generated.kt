/*
 * Returns the protocol's DiffViewersModel extension, calling the deprecated create when it is
 * absent.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.diffViewersModel get() = getOrCreateExtension(DiffViewersModel::class) { @Suppress("DEPRECATION") DiffViewersModel.create(lifetime, this) }
