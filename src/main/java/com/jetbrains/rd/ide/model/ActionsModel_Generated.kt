/*
 * Returns the protocol's single ActionsModel extension, creating it through create on first
 * access.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.actionsModel get() = getOrCreateExtension(ActionsModel::class) { @Suppress("DEPRECATION") com.jetbrains.rd.ide.model.ActionsModel.create(lifetime, this) }
