// Stand-in for the IDE platform's ListTableModel: a table model over a list of items, one ColumnInfo a column.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the platform's ListTableModel, this stub does not implement SortableColumnModel.
 */
public class ListTableModel<Item> extends AbstractTableModel {
  private ColumnInfo<Item, ?>[] myColumnInfos;
  private List<Item> myItems;

  /** The columns may read a supertype of the items (raw, as the platform's). */
  @SuppressWarnings("unchecked")
  public ListTableModel(ColumnInfo @NotNull ... columnInfos) { this(columnInfos, new ArrayList<>()); }

  public ListTableModel(ColumnInfo<Item, ?> @NotNull [] columnInfos, @NotNull List<Item> items) {
    myColumnInfos = columnInfos;
    myItems = items;
  }

  public ColumnInfo<Item, ?> @NotNull [] getColumnInfos() { return myColumnInfos; }

  public void setColumnInfos(ColumnInfo<Item, ?> @NotNull [] columnInfos) {
    myColumnInfos = columnInfos;
    fireTableStructureChanged();
  }

  public @NotNull List<Item> getItems() { return Collections.unmodifiableList(myItems); }

  public void setItems(@NotNull List<Item> items) {
    myItems = items;
    fireTableDataChanged();
  }

  public Item getItem(int row) { return myItems.get(row); }

  /** The row of the item, or -1. */
  public int indexOf(Item item) { return myItems.indexOf(item); }

  public Item getRowValue(int row) { return myItems.get(row); }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void addRows(@org.jetbrains.annotations.NotNull java.util.Collection<? extends Item> items) {
    if (items.isEmpty()) return;
    int first = myItems.size();
    myItems.addAll(items);
    fireTableRowsInserted(first, myItems.size() - 1);
  }

  public void insertRow(int index, Item item) {
    myItems.add(index, item);
    fireTableRowsInserted(index, index);
  }

  public void removeRow(int index) {
    myItems.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public void exchangeRows(int index1, int index2) {
    Collections.swap(myItems, index1, index2);
    fireTableRowsUpdated(Math.min(index1, index2), Math.max(index1, index2));
  }

  @Override
  public int getRowCount() { return myItems.size(); }

  @Override
  public int getColumnCount() { return myColumnInfos.length; }

  @Override
  public String getColumnName(int column) { return myColumnInfos[column].getName(); }

  @Override
  public Class<?> getColumnClass(int column) { return myColumnInfos[column].getColumnClass(); }

  @Override
  public Object getValueAt(int row, int column) { return myColumnInfos[column].valueOf(myItems.get(row)); }

  @Override
  public boolean isCellEditable(int row, int column) { return myColumnInfos[column].isCellEditable(myItems.get(row)); }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)myColumnInfos[column]).setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
