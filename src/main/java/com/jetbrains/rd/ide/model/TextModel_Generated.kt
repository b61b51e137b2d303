/*
 * Gives each protocol one TextModel extension, created on first access and reused after that.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.textModel get() = getOrCreateExtension(TextModel::class) { @Suppress("DEPRECATION") TextModel.create(lifetime, this) }
