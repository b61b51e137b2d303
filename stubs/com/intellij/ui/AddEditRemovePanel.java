// Stand-in for the IDE platform's AddEditRemovePanel: a table of items with add, edit and remove buttons.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public abstract class AddEditRemovePanel<T> extends JPanel {
  /** What the columns of the table show of an item. */
  public abstract static class TableModel<T> {
    public abstract int getColumnCount();

    public abstract @Nullable String getColumnName(int columnIndex);

    public abstract Object getField(T o, int columnIndex);
  }

  private final TableModel<T> myModel;
  private final List<T> myData;
  private final AbstractTableModel myTableModel;
  private final JTable myTable;

  public AddEditRemovePanel(@NotNull TableModel<T> model, @NotNull List<T> data) {
    super(new BorderLayout());
    myModel = model;
    myData = new ArrayList<>(data);
    myTableModel = new AbstractTableModel() {
      @Override
      public int getRowCount() { return myData.size(); }

      @Override
      public int getColumnCount() { return myModel.getColumnCount(); }

      @Override
      public String getColumnName(int column) { return myModel.getColumnName(column); }

      @Override
      public Object getValueAt(int row, int column) { return myModel.getField(myData.get(row), column); }
    };
    myTable = new JTable(myTableModel);
    add(new JScrollPane(myTable), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton add = new JButton("+");
    add.addActionListener(e -> doAdd());
    JButton edit = new JButton("Edit");
    edit.addActionListener(e -> doEdit());
    JButton remove = new JButton("-");
    remove.addActionListener(e -> doRemove());
    buttons.add(add);
    buttons.add(edit);
    buttons.add(remove);
    add(buttons, BorderLayout.SOUTH);
  }

  /** A new item, or null when none is added. */
  protected abstract @Nullable T addItem();

  /** Whether the item may be removed. */
  protected abstract boolean removeItem(T o);

  /** The edited item, or null when it is left as it is. */
  protected abstract @Nullable T editItem(T o);

  public void doAdd() {
    T item = addItem();
    if (item != null) {
      myData.add(item);
      myTableModel.fireTableDataChanged();
    }
  }

  public void doEdit() {
    int row = myTable.getSelectedRow();
    if (row < 0 || row >= myData.size()) return;
    T edited = editItem(myData.get(row));
    if (edited != null) {
      myData.set(row, edited);
      myTableModel.fireTableDataChanged();
    }
  }

  public void doRemove() {
    int row = myTable.getSelectedRow();
    if (row >= 0 && row < myData.size() && removeItem(myData.get(row))) {
      myData.remove(row);
      myTableModel.fireTableDataChanged();
    }
  }

  public @NotNull List<T> getData() { return myData; }

  public void setData(@NotNull List<T> data) {
    myData.clear();
    myData.addAll(data);
    myTableModel.fireTableDataChanged();
  }
}
