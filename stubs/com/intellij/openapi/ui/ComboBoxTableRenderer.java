// Stand-in for the IDE platform's ComboBoxTableRenderer: shows a cell's value and edits it by choosing one of the values in a combo box.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;
import java.util.EventObject;

public class ComboBoxTableRenderer<T> extends JLabel implements TableCellRenderer, TableCellEditor {
  private final T[] myValues;
  private final DefaultCellEditor myEditor;

  public ComboBoxTableRenderer(T @NotNull [] values) {
    myValues = values;
    myEditor = new DefaultCellEditor(new JComboBox<>(values));
  }

  public T @NotNull [] getValues() { return myValues; }

  /** The number of clicks that starts editing. */
  public @NotNull ComboBoxTableRenderer<T> withClickCount(int clickCount) {
    myEditor.setClickCountToStart(clickCount);
    return this;
  }

  protected String getTextFor(@NotNull T value) { return value.toString(); }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    setText(value == null ? "" : getTextFor((T)value));
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return myEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  @Override public Object getCellEditorValue() { return myEditor.getCellEditorValue(); }
  @Override public boolean isCellEditable(EventObject anEvent) { return myEditor.isCellEditable(anEvent); }
  @Override public boolean shouldSelectCell(EventObject anEvent) { return myEditor.shouldSelectCell(anEvent); }
  @Override public boolean stopCellEditing() { return myEditor.stopCellEditing(); }
  @Override public void cancelCellEditing() { myEditor.cancelCellEditing(); }
  @Override public void addCellEditorListener(CellEditorListener l) { myEditor.addCellEditorListener(l); }
  @Override public void removeCellEditorListener(CellEditorListener l) { myEditor.removeCellEditorListener(l); }
}
