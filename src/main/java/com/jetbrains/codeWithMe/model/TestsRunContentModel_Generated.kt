/*
 * Gives each protocol one TestsRunContentModel, created through create with the protocol's
 * lifetime on first access.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.testsRunContentModel get() = getOrCreateExtension(TestsRunContentModel::class) { TestsRunContentModel.create(lifetime, this) }
