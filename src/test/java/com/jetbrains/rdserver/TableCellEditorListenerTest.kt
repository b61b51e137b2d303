package com.jetbrains.rdserver

import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.BeTreeSelection
import com.jetbrains.ide.model.uiautomation.ChildOffsetSize
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.toTreeGrid.RdTableModelListener
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.DefaultCellEditor
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.DefaultTableModel

class TableCellEditorListenerTest {
    @Test
    fun stoppedEditingWritesTheValueBackOnce() {
        val table = JTable(DefaultTableModel(arrayOf(arrayOf<Any>("a", "b"), arrayOf<Any>("c", "d")), arrayOf("x", "y")))
        val field = JTextField()
        val editor = DefaultCellEditor(field)
        editor.getTableCellEditorComponent(table, table.getValueAt(1, 1), false, 1, 1)
        field.text = "edited"

        editor.addCellEditorListener(TreeGridConverterUtil.RdTableCellEditorListener(1, 1, table))
        editor.stopCellEditing()
        assertEquals("edited", table.getValueAt(1, 1))
        assertEquals("a", table.getValueAt(0, 0))
        assertTrue(editor.cellEditorListeners.isEmpty())
    }

    @Test
    fun cancelledEditingLeavesTheCell() {
        val table = JTable(DefaultTableModel(arrayOf(arrayOf<Any>("a")), arrayOf("x")))
        val field = JTextField()
        val editor = DefaultCellEditor(field)
        editor.getTableCellEditorComponent(table, "a", false, 0, 0)
        field.text = "dropped"
        editor.addCellEditorListener(TreeGridConverterUtil.RdTableCellEditorListener(0, 0, table))
        editor.cancelCellEditing()
        assertEquals("a", table.getValueAt(0, 0))
        assertTrue(editor.cellEditorListeners.isEmpty())
    }

  // BeTreeSelection lists no constants in this tree; the grid only stores it
  private fun grid(): BeTreeGrid {
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    val selection = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, BeTreeSelection::class.java) as BeTreeSelection
    return BeTreeGrid(BeTreeGridLine(emptyList()), BeTreeConfiguration(emptyList(), selection, false, ChildOffsetSize.DEFAULT, true, false))
  }

  // Attaches a listener to a grid filled with the table's rows; returns the grid and the model rows each line was loaded from
  private fun listen(table: JTable): Pair<BeTreeGrid, MutableMap<BeTreeGridLine, Any>> {
    val grid = grid()
    val loadedFrom = HashMap<BeTreeGridLine, Any>()
    val loadRow = { row: Int -> BeTreeGridLine(emptyList()).also { loadedFrom[it] = table.getValueAt(row, 0) } }
    for (row in 0 until table.rowCount) grid.fakeRoot.children.add(loadRow(row))
    table.model.addTableModelListener(RdTableModelListener(grid, table, Lifetime.Eternal, loadRow))
    return grid to loadedFrom
  }

  @Test
  fun structureChangeReloadsEveryRow() {
    val model = DefaultTableModel(arrayOf(arrayOf<Any>("a", "b"), arrayOf<Any>("c", "d")), arrayOf("x", "y"))
    val table = JTable(model)
    val (grid, loadedFrom) = listen(table)
    model.setDataVector(arrayOf(arrayOf<Any>("e"), arrayOf<Any>("f"), arrayOf<Any>("g")), arrayOf("z"))
    assertEquals(listOf("e", "f", "g"), grid.fakeRoot.children.map { loadedFrom[it] })
  }

  @Test
  fun singleCellUpdateReloadsItsRow() {
    val model = DefaultTableModel(arrayOf(arrayOf<Any>("a", "b"), arrayOf<Any>("c", "d")), arrayOf("x", "y"))
    val table = JTable(model)
    val (grid, loadedFrom) = listen(table)
    val first = grid.fakeRoot.children[0]
    model.setValueAt("e", 1, 0)
    assertEquals(listOf("a", "e"), grid.fakeRoot.children.map { loadedFrom[it] })
    assertTrue(first === grid.fakeRoot.children[0])
  }
}
