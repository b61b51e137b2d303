/*
 * Adds protocol.popupInteractionModel, which returns the protocol's existing extension or creates
 * one on first access.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.IProtocol

val IProtocol.popupInteractionModel get() = getOrCreateExtension(PopupInteractionModel::class) { @Suppress("DEPRECATION") PopupInteractionModel.create(lifetime, this) }
