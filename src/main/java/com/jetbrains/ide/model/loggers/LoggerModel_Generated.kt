/*
 * Gives every IProtocol a loggerModel property that returns its LoggerModel extension.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.IProtocol

val IProtocol.loggerModel get() = getOrCreateExtension(LoggerModel::class) { LoggerModel.create(lifetime, this) }
