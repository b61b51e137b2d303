/*
 * Adds a protocol property that returns this extension, creating it on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.codeWithMeRunConfigurationsModel get() = getOrCreateExtension(CodeWithMeRunConfigurationsModel::class) { @Suppress("DEPRECATION") CodeWithMeRunConfigurationsModel.create(lifetime, this) }
