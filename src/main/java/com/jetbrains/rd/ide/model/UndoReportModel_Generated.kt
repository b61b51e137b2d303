/*
 * Gives each protocol one undo report model, created the first time it is accessed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.undoReportModel get() = getOrCreateExtension(UndoReportModel::class) { UndoReportModel.create(lifetime, this) }
