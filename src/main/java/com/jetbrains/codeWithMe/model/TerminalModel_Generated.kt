/*
 * Gives each protocol one TerminalModel, which is built through create on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.terminalModel: TerminalModel get() = getOrCreateExtension(TerminalModel::class) { @Suppress("DEPRECATION") TerminalModel.create(lifetime, this) }
