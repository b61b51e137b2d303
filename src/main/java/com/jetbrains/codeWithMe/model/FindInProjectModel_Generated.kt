/*
 * Adds a protocol extension property that returns the FindInProjectModel, creating it only on
 * first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.findInProjectModel get() = getOrCreateExtension(FindInProjectModel::class) { @Suppress("DEPRECATION") FindInProjectModel.create(lifetime, this) }
