// Stand-in for the IDE platform's ValidatingTableEditor: a table of items with add/remove and the given buttons, each row checked by validate.
package com.intellij.util.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.table.TableView;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public abstract class ValidatingTableEditor<Item> {
  public interface RowHeightProvider {
    int getRowHeight();
  }

  private final TableView<Item> myTable = new TableView<>();
  private final JPanel myContentPane = new JPanel(new BorderLayout());
  private final JLabel myMessageLabel = new JLabel();
  private final AnActionButton[] myExtraButtons;

  protected ValidatingTableEditor(AnActionButton @Nullable ... extraButtons) {
    myExtraButtons = extraButtons == null ? new AnActionButton[0] : extraButtons;
    JPanel buttons = new JPanel();
    JButton add = new JButton("Add");
    add.addActionListener(e -> addItem());
    buttons.add(add);
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> removeSelected());
    buttons.add(remove);
    for (AnActionButton button : myExtraButtons) {
      JButton b = new JButton(button.getTemplatePresentation().getText());
      b.addActionListener(e -> button.actionPerformed(AnActionEvent.createFromDataContext("ValidatingTableEditor", null, com.intellij.ide.DataManager.getInstance().getDataContext(b))));
      buttons.add(b);
    }
    myContentPane.add(new JScrollPane(myTable), BorderLayout.CENTER);
    myContentPane.add(buttons, BorderLayout.NORTH);
    myContentPane.add(myMessageLabel, BorderLayout.SOUTH);
  }

  protected abstract Item cloneOf(Item item);

  protected abstract @Nullable Item createItem();

  protected abstract @Nullable String validate(Item item);

  public JComponent getContentPane() { return myContentPane; }

  public void setShowGrid(boolean v) { myTable.setShowGrid(v); }

  public void setColumnReorderingAllowed(boolean value) { myTable.getTableHeader().setReorderingAllowed(value); }

  /** Shows clones of the given items; edits stay in the clones. */
  public void setModel(ColumnInfo<Item, ?>[] columnInfos, List<Item> items) {
    List<Item> clones = new ArrayList<>();
    for (Item item : items) clones.add(cloneOf(item));
    myTable.setModelAndUpdateColumns(new ListTableModel<>(columnInfos, clones));
    for (ColumnInfo<Item, ?> info : columnInfos) {
      if (info instanceof RowHeightProvider) myTable.setRowHeight(Math.max(1, ((RowHeightProvider)info).getRowHeight()));
    }
    updateMessage();
  }

  public List<Item> getItems() { return myTable.getItems(); }

  public List<Item> getSelectedItems() { return myTable.getSelectedObjects(); }

  private void addItem() {
    Item item = createItem();
    if (item == null) return;
    List<Item> items = new ArrayList<>(getItems());
    items.add(item);
    myTable.getListTableModel().setItems(items);
    updateMessage();
  }

  private void removeSelected() {
    List<Item> items = new ArrayList<>(getItems());
    items.removeAll(getSelectedItems());
    myTable.getListTableModel().setItems(items);
    updateMessage();
  }

  /** The first row's validation error, shown under the table; null when every row is valid. */
  public @Nullable String getValidationError() {
    for (Item item : getItems()) {
      String error = validate(item);
      if (error != null) return error;
    }
    return null;
  }

  private void updateMessage() {
    String error = getValidationError();
    myMessageLabel.setText(error == null ? "" : error);
  }
}
