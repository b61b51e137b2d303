/*
 * Gives each protocol lazy access to a single shared SolutionModel extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.solutionModel get() = getOrCreateExtension(SolutionModel::class) { SolutionModel.create(lifetime, this) }
