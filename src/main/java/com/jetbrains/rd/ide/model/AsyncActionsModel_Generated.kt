/*
 * Gives every protocol one lazily created, cached AsyncActionsModel extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.asyncActionsModel get() = getOrCreateExtension(AsyncActionsModel::class) { @Suppress("DEPRECATION") AsyncActionsModel.create(lifetime, this) }
