/*
 * Gives each IProtocol a NewNotificationsModel extension, created through create on first access
 * and returned again afterwards.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.newNotificationsModel: NewNotificationsModel get() = getOrCreateExtension(NewNotificationsModel::class) { @Suppress("DEPRECATION") NewNotificationsModel.create(lifetime, this) }
