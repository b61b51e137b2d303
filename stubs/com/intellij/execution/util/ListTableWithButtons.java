// Stand-in for the IDE platform's ListTableWithButtons: a table of elements with buttons to add, remove and copy rows.
package com.intellij.execution.util;

import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public abstract class ListTableWithButtons<T> {
  private final TableView<T> myTableView;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  /**
   * Plain buttons stand in here for the platform's toolbar decorator actions.
   */
  protected ListTableWithButtons() {
    myTableView = new TableView<>(createListModel());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttons.add(button("+", () -> getModel().addRow(createElement())));
    buttons.add(button("-", () -> {
      int[] rows = myTableView.getSelectedRows();
      for (int i = rows.length - 1; i >= 0; i--) {
        if (canDeleteElement(getModel().getItem(rows[i]))) getModel().removeRow(rows[i]);
      }
    }));
    buttons.add(button("Copy", () -> {
      for (T element : myTableView.getSelectedObjects()) getModel().addRow(cloneElement(element));
    }));
    myPanel.add(buttons, BorderLayout.NORTH);
    myPanel.add(new JScrollPane(myTableView), BorderLayout.CENTER);
  }

  private JButton button(String text, Runnable action) {
    JButton button = new JButton(text);
    button.addActionListener(e -> {
      myTableView.stopEditing();
      action.run();
    });
    return button;
  }

  protected abstract ListTableModel<T> createListModel();

  protected abstract T createElement();

  /** Whether the element is an empty row; empty rows are left out of the elements. */
  protected abstract boolean isEmpty(T element);

  protected abstract T cloneElement(T variable);

  protected abstract boolean canDeleteElement(T selection);

  public @NotNull JComponent getComponent() { return myPanel; }

  public @NotNull TableView<T> getTableView() { return myTableView; }

  protected @NotNull ListTableModel<T> getModel() { return myTableView.getListTableModel(); }

  /** The rows that are not empty. */
  public @NotNull List<T> getElements() {
    List<T> result = new ArrayList<>();
    for (T element : getModel().getItems()) {
      if (!isEmpty(element)) result.add(element);
    }
    return result;
  }

  public void setValues(@NotNull List<? extends T> values) {
    getModel().setItems(new ArrayList<>(values));
  }
}
