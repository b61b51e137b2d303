/*
 * Adds an IProtocol extension property that returns the protocol's
 * CodeWithMeUnattendedHostControlModel, building it through create when it doesn't exist yet.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMeUnattendedHostControlModel get() = getOrCreateExtension(CodeWithMeUnattendedHostControlModel::class) { @Suppress("DEPRECATION") CodeWithMeUnattendedHostControlModel.create(lifetime, this) }
