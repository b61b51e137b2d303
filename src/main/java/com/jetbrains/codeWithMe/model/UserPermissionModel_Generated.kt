/*
 * Adds a userPermissionModel property to IProtocol that returns its extension instance.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.userPermissionModel get() = getOrCreateExtension(UserPermissionModel::class) { @Suppress("DEPRECATION") UserPermissionModel.create(lifetime, this) }
