// Stand-in for the IDE platform's ColumnInfo: one column of a ListTableModel (its name, how an item's value is read and set).
package com.intellij.util.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
  public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];
  private String myName;

  public ColumnInfo(String name) { myName = name; }

  public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  public abstract @Nullable Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) { return false; }

  public void setValue(Item item, Aspect value) { }

  public Class<?> getColumnClass() { return String.class; }

  public @Nullable TableCellRenderer getRenderer(Item item) { return null; }

  /** The renderer of the item's cell, given the table's own; by default the table's own. */
  public TableCellRenderer getCustomizedRenderer(Item item, TableCellRenderer renderer) { return renderer; }

  public @Nullable TableCellEditor getEditor(Item item) { return null; }

  public @Nullable Comparator<Item> getComparator() { return null; }

  public int getWidth(javax.swing.JTable table) { return -1; }

  public @Nullable String getPreferredStringValue() { return null; }

  @Override
  public String toString() { return getName(); }
}
