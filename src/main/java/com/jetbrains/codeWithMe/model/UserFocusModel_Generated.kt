/*
 * Adds protocol.userFocusModel, which returns the protocol's one UserFocusModel and creates it on
 * first use.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.userFocusModel get() = getOrCreateExtension(UserFocusModel::class) { UserFocusModel.create(lifetime, this) }
