/*
 * Exposes one BlockInlaysModel per protocol, created on first access with the protocol's lifetime.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

public val IProtocol.blockInlaysModel: BlockInlaysModel
	get() = getOrCreateExtension(BlockInlaysModel::class) { BlockInlaysModel.create(lifetime, this) }
