/*
 * Exposes the debugger extension on a protocol, creating it on demand.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.debuggerModelBase get() = getOrCreateExtension(DebuggerModelBase::class) { DebuggerModelBase.create(lifetime, this) }
