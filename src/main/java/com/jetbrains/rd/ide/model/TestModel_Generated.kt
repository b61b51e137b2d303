/*
 * Exposes TestModel as a per-protocol extension, created on first access.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

public val IProtocol.testModel: TestModel
    get() = getOrCreateExtension(TestModel::class) { TestModel.create(this.lifetime, this) }
