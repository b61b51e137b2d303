/*
 * Gives each protocol one diagnostics model, created through create on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMeDiagnosticsModel get() = getOrCreateExtension(CodeWithMeDiagnosticsModel::class) { @Suppress("DEPRECATION") CodeWithMeDiagnosticsModel.create(lifetime, this) }
