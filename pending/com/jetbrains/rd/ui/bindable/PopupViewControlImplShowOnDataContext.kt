/*
 * Casts each untyped value to DataContext, failing with ClassCastException otherwise, and queues a
 * PopupRunnable on the Swing event thread.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.DataContext
import java.util.function.Consumer
import javax.swing.SwingUtilities

internal class PopupViewControlImplShowOnDataContext(private val owner: PopupLoadState)
    : Consumer<Any?> {

    override fun accept(context: Any?) = this.accept(context as DataContext)
    fun accept(context: DataContext) {
        SwingUtilities.invokeLater(PopupRunnable(owner, context))
    }
}
