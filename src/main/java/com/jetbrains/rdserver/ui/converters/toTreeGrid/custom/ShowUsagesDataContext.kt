/*
 * Data context whose getData returns Unit for every id, never null.
 */
package com.jetbrains.rdserver.ui.converters.toTreeGrid.custom

import com.intellij.openapi.actionSystem.DataContext

internal object ShowUsagesDataContext : DataContext {
    override fun getData(dataId: String): Any? {
        return Unit
    }
}
