/*
 * Gets the protocol's BackendRunContentModel extension, creating it through create when it is
 * absent.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.backendRunContentModel get() = getOrCreateExtension(BackendRunContentModel::class) { @Suppress("DEPRECATION") BackendRunContentModel.create(lifetime, this) }
