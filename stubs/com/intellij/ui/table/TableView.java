// Stand-in for the IDE platform's TableView: a table showing a ListTableModel.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TableView<Item> extends JBTable {
  public TableView() { this(new ListTableModel<>(ColumnInfo.EMPTY_ARRAY)); }

  public TableView(@NotNull ListTableModel<Item> model) { super(model); }

  @SuppressWarnings("unchecked")
  public @NotNull ListTableModel<Item> getListTableModel() { return (ListTableModel<Item>)getModel(); }

  public void setModelAndUpdateColumns(@NotNull ListTableModel<Item> model) {
    setModel(model);
    createDefaultColumnsFromModel();
  }

  public @NotNull List<Item> getItems() { return getListTableModel().getItems(); }

  public @Nullable Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getItem(convertRowIndexToModel(row));
  }

  public @NotNull List<Item> getSelectedObjects() {
    List<Item> result = new ArrayList<>();
    for (int row : getSelectedRows()) result.add(getListTableModel().getItem(convertRowIndexToModel(row)));
    return result;
  }

  public void setSelection(@NotNull Collection<? extends Item> selection) {
    clearSelection();
    List<Item> items = getItems();
    for (int i = 0; i < items.size(); i++) {
      if (selection.contains(items.get(i))) {
        int row = convertRowIndexToView(i);
        addRowSelectionInterval(row, row);
      }
    }
  }

  public void stopEditing() {
    TableCellEditor editor = getCellEditor();
    if (editor != null) editor.stopCellEditing();
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    Item item = getListTableModel().getItem(convertRowIndexToModel(row));
    TableCellRenderer renderer = info.getRenderer(item);
    return info.getCustomizedRenderer(item, renderer != null ? renderer : super.getCellRenderer(row, column));
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellEditor editor = info.getEditor(getListTableModel().getItem(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }

  private final StatusText myEmptyText = new StatusText(this);

  /** The text shown when the table has no rows. */
  public @NotNull StatusText getEmptyText() { return myEmptyText; }

  /** The items of the selected rows. */
  public @NotNull java.util.Collection<Item> getSelection() { return getSelectedObjects(); }
}
