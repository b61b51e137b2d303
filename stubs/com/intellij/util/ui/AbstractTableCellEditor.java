// Stand-in for the IDE platform's AbstractTableCellEditor: a table cell editor whose editing stops and cancels as Swing's do.
package com.intellij.util.ui;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {
}
