package com.jetbrains.ide.model.uicontext

import com.jetbrains.rd.framework.IProtocol

/**
 * Gets the protocol's UiContextModel extension, creating it through create when absent.
 */
val IProtocol.uiContextModel get() = getOrCreateExtension(UiContextModel::class) { @Suppress("DEPRECATION") UiContextModel.create(lifetime, this) }
