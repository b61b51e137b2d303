/*
 * Builds a Swing panel that answers data lookups by asking the data contexts of a parent container
 * and of an optional extra component, both obtained through DataManager when the panel is created.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.Container
import java.awt.LayoutManager
import javax.swing.JComponent
import javax.swing.JPanel

class DataContextPanel internal constructor(
    parent: Container?,
    additionalComponentForDataContext: JComponent?,
    layout: LayoutManager
) : JPanel(layout), DataProvider {
    /**
     * With no parent there is no parent context, so every lookup goes straight to the additional
     * component.
     */
    private val dataContextFromParent: DataContext? = parent?.let(DataManager.getInstance()::getDataContext)
    /**
     * If the extra component is the parent itself, its context is skipped so the same context is
     * never asked twice.
     */
    private val dataContextFromAdditionalControl: DataContext? = if (additionalComponentForDataContext == parent) null else
        additionalComponentForDataContext?.let(DataManager.getInstance()::getDataContext)

    // The parent's context wins; the additional component is only asked when the parent has no value.
    override fun getData(dataId: String): Any? {
        return dataContextFromParent?.getData(dataId) ?: dataContextFromAdditionalControl?.getData(dataId)
    }
}
