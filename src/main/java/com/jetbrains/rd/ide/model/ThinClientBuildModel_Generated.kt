/*
 * Gives each protocol one lazily created, shared ThinClientBuildModel extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.thinClientBuildModel get() = getOrCreateExtension(ThinClientBuildModel::class) { ThinClientBuildModel.create(lifetime, this) }
