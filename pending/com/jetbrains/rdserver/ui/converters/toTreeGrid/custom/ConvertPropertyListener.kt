/*
 * Keeps a grid in step with a usages table: when a property change carries a new TableModel, a
 * rebuild is queued on the Swing event thread. The queued task clears the grid's padding and line
 * numbers, removes the root's current child lines, lets the converter refill the root from the
 * table, adds the resulting children by id, then fires a table-changed event for the table's
 * current model.
 */
package com.jetbrains.rdserver.ui.converters.toTreeGrid.custom

import com.intellij.find.actions.ShowUsagesTable
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import javax.swing.SwingUtilities
import javax.swing.event.TableModelEvent
import javax.swing.table.TableModel

internal class ConvertPropertyListener(val converter: ShowUsagesTableConverter,
                                       val root: BeTreeGridLine,
                                       val component: ShowUsagesTable,
                                       val lifetime: Lifetime,
                                       val table: BeTreeGrid,
                                       val trackOptions: TrackOptions) : PropertyChangeListener {
    override fun propertyChange(event: PropertyChangeEvent) {
        // Rebuild the grid only once the table has a new model
        when (event.newValue) {
            is TableModel -> SwingUtilities.invokeLater(ShowUsagesTableUpdate(this))
        }
    }
}

internal class ShowUsagesTableUpdate(private val listener: ConvertPropertyListener) : Runnable {
    override fun run() {
        with(listener) {
            table.unpadLines()
            table.clearAllLineNumbers()
            // Removal works on the children list as it is before fillContent runs, and the add
            // below uses whatever list fillContent leaves; either line throws if the root's
            // children are null.
            root.children!!.forEach { table.remove(it) }
            converter.fillContent(component, root, lifetime, table, trackOptions)
            root.children!!.forEach { table.add(it.id, it) }
            component.tableChanged(TableModelEvent(component.model))
        }
    }
}
