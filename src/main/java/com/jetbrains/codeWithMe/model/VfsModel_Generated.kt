/*
 * Adds a vfsModel property to IProtocol that returns its extension instance.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.vfsModel get() = getOrCreateExtension(VfsModel::class) { @Suppress("DEPRECATION") VfsModel.create(lifetime, this) }
