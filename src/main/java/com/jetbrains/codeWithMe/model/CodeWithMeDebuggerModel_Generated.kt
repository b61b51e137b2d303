/*
 * Gets the protocol's debugger model extension, creating it through create on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMeDebuggerModel get() = getOrCreateExtension(CodeWithMeDebuggerModel::class) { @Suppress("DEPRECATION") CodeWithMeDebuggerModel.create(lifetime, this) }
