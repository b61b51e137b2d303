/*
 * Exposes the model as a per-protocol extension, created once through getOrCreateExtension and
 * then reused.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMeExternalSystemNotificationModel get() = getOrCreateExtension(CodeWithMeExternalSystemNotificationModel::class) {
    @Suppress("DEPRECATION")
    CodeWithMeExternalSystemNotificationModel.create(lifetime, this)
}
