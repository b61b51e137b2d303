package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

/**
 * #### Generated from [Colors]
 */
val IProtocol.colors get() = getOrCreateExtension(Colors::class) { Colors.create(lifetime, this) }
