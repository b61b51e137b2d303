/*
 * Gives each protocol one notifications model, creating and binding it on first access.
 */
package com.jetbrains.ide.model.notifications

val com.jetbrains.rd.framework.IProtocol.notificationsModel get() = getOrCreateExtension(NotificationsModel::class) { @Suppress("DEPRECATION") NotificationsModel.create(lifetime, this) }
