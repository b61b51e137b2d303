/*
 * Exposes the custom interaction model as a per-protocol extension, created on first access and
 * then reused.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.IProtocol

val IProtocol.uICustomAutomationInteractionModel get() = getOrCreateExtension(UICustomAutomationInteractionModel::class) { @Suppress("DEPRECATION") UICustomAutomationInteractionModel.create(lifetime, this) }
