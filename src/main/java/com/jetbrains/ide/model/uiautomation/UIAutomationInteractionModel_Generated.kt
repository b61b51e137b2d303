/*
 * Exposes the interaction model as a protocol extension, created on first access and then reused
 * for that protocol.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.IProtocol

val IProtocol.uIAutomationInteractionModel get() = getOrCreateExtension(UIAutomationInteractionModel::class) { @Suppress("DEPRECATION") UIAutomationInteractionModel.create(lifetime, this) }
