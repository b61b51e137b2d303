/*
 * Gives each protocol one shared model, building it through create when none exists yet.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.fileTransmissionModel get() = getOrCreateExtension(FileTransmissionModel::class) { FileTransmissionModel.create(lifetime, this) }
