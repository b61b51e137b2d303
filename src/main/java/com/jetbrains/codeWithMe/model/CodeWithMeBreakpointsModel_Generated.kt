/*
 * Gives each protocol one CodeWithMeBreakpointsModel, created and bound through create on first
 * access and then reused.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMeBreakpointsModel get() = getOrCreateExtension(CodeWithMeBreakpointsModel::class) { @Suppress("DEPRECATION") CodeWithMeBreakpointsModel.create(lifetime, this) }
