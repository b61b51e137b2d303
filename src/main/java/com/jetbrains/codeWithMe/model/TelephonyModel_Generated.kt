/*
 * Gives each protocol one TelephonyModel, which is built through create on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.telephonyModel: TelephonyModel get() = getOrCreateExtension(TelephonyModel::class) { @Suppress("DEPRECATION") TelephonyModel.create(lifetime, this) }
