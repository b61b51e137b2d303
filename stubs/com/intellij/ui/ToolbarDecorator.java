// Stand-in for the IDE platform's ToolbarDecorator: puts add/remove/edit/move buttons above a table, list or tree.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.util.ui.ElementProducer;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.table.TableModel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class ToolbarDecorator {
  private final JComponent myComponent;
  private final Runnable myDefaultAdd;
  private final Runnable myDefaultRemove;
  private final Runnable myDefaultUp;
  private final Runnable myDefaultDown;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;
  private AnActionButtonRunnable myEditAction;
  private AnActionButtonRunnable myUpAction;
  private AnActionButtonRunnable myDownAction;
  private String myAddName = "Add";
  private String myRemoveName = "Remove";
  private String myEditName = "Edit";
  private boolean myUpDown = true;
  private boolean myUp = true;
  private boolean myDown = true;
  private AnActionButtonUpdater myAddUpdater;
  private AnActionButtonUpdater myRemoveUpdater;
  private AnActionButtonUpdater myEditUpdater;
  private AnActionButtonUpdater myUpUpdater;
  private AnActionButtonUpdater myDownUpdater;
  private final List<AnActionButton> myExtraActions = new ArrayList<>();
  private final List<AnActionButton> myButtons = new ArrayList<>();

  private ToolbarDecorator(@NotNull JComponent component, @Nullable Runnable add, @Nullable Runnable remove, @Nullable Runnable up,
                           @Nullable Runnable down) {
    myComponent = component;
    myDefaultAdd = add;
    myDefaultRemove = remove;
    myDefaultUp = up;
    myDefaultDown = down;
  }

  public static @NotNull ToolbarDecorator createDecorator(@NotNull JTable table) {
    return createDecorator(table, null);
  }

  public static <T> @NotNull ToolbarDecorator createDecorator(@NotNull JTable table, @Nullable ElementProducer<T> producer) {
    Runnable add = null;
    TableModel model = table.getModel();
    if (model instanceof ListTableModel && producer != null) {
      add = () -> {
        if (!producer.canCreateElement()) return;
        @SuppressWarnings("unchecked") ListTableModel<T> listModel = (ListTableModel<T>)model;
        listModel.addRow(producer.createElement());
        int row = listModel.getRowCount() - 1;
        table.getSelectionModel().setSelectionInterval(row, row);
      };
    }
    Runnable remove = model instanceof ListTableModel ? () -> {
      if (table.isEditing()) table.getCellEditor().stopCellEditing();
      int[] rows = table.getSelectedRows();
      for (int i = rows.length - 1; i >= 0; i--) ((ListTableModel<?>)model).removeRow(table.convertRowIndexToModel(rows[i]));
    } : null;
    Runnable up = model instanceof ListTableModel ? () -> moveRow(table, -1) : null;
    Runnable down = model instanceof ListTableModel ? () -> moveRow(table, 1) : null;
    return new ToolbarDecorator(table, add, remove, up, down);
  }

  private static void moveRow(JTable table, int delta) {
    int row = table.getSelectedRow();
    ListTableModel<?> model = (ListTableModel<?>)table.getModel();
    int target = row + delta;
    if (row < 0 || target < 0 || target >= model.getRowCount()) return;
    model.exchangeRows(row, target);
    table.getSelectionModel().setSelectionInterval(target, target);
  }

  public static @NotNull ToolbarDecorator createDecorator(@NotNull JList<?> list) {
    ListModel<?> model = list.getModel();
    Runnable remove = model instanceof DefaultListModel ? () -> {
      int[] indices = list.getSelectedIndices();
      for (int i = indices.length - 1; i >= 0; i--) ((DefaultListModel<?>)model).remove(indices[i]);
    } : null;
    return new ToolbarDecorator(list, null, remove, null, null);
  }

  public static @NotNull ToolbarDecorator createDecorator(@NotNull JTree tree) {
    return new ToolbarDecorator(tree, null, null, null, null);
  }

  public @NotNull ToolbarDecorator setAddAction(AnActionButtonRunnable action) { myAddAction = action; return this; }
  public @NotNull ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) { myRemoveAction = action; return this; }
  public @NotNull ToolbarDecorator setEditAction(AnActionButtonRunnable action) { myEditAction = action; return this; }
  public @NotNull ToolbarDecorator setMoveUpAction(AnActionButtonRunnable action) { myUpAction = action; return this; }
  public @NotNull ToolbarDecorator setMoveDownAction(AnActionButtonRunnable action) { myDownAction = action; return this; }
  public @NotNull ToolbarDecorator setAddActionName(String name) { myAddName = name; return this; }
  /**
   * Only stored in this stub, whose buttons carry text alone; the platform shows this icon on the
   * add button.
   */
  private javax.swing.Icon myAddIcon;
  /** The icon of the add button. */
  public @NotNull ToolbarDecorator setAddIcon(javax.swing.Icon icon) { myAddIcon = icon; return this; }
  public @NotNull ToolbarDecorator setRemoveActionName(String name) { myRemoveName = name; return this; }
  public @NotNull ToolbarDecorator setEditActionName(String name) { myEditName = name; return this; }
  public @NotNull ToolbarDecorator disableUpDownActions() { myUpDown = false; return this; }
  public @NotNull ToolbarDecorator disableUpAction() { myUp = false; return this; }
  public @NotNull ToolbarDecorator disableDownAction() { myDown = false; return this; }
  /**
   * Only clears a custom add action here, so a default add for a ListTableModel still gets a
   * button; the platform hides the add button.
   */
  public @NotNull ToolbarDecorator disableAddAction() { myAddAction = null; return this; }
  /**
   * Likewise only clears a custom remove action; the default remove still shows, unlike the
   * platform, which hides the button.
   */
  public @NotNull ToolbarDecorator disableRemoveAction() { myRemoveAction = null; return this; }
  public @NotNull ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) { myAddUpdater = updater; return this; }
  public @NotNull ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) { myRemoveUpdater = updater; return this; }
  public @NotNull ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) { myEditUpdater = updater; return this; }
  public @NotNull ToolbarDecorator setMoveUpActionUpdater(AnActionButtonUpdater updater) { myUpUpdater = updater; return this; }
  public @NotNull ToolbarDecorator setMoveDownActionUpdater(AnActionButtonUpdater updater) { myDownUpdater = updater; return this; }
  public @NotNull ToolbarDecorator addExtraAction(@NotNull AnActionButton action) { myExtraActions.add(action); return this; }
  public @NotNull ToolbarDecorator setPreferredSize(java.awt.Dimension size) { myComponent.setPreferredSize(size); return this; }
  /**
   * The row count is ignored in this stub; the platform passes it on to the list or table.
   */
  public @NotNull ToolbarDecorator setVisibleRowCount(int rowCount) { return this; }

  /** The buttons of the last created panel, in their order. */
  public @NotNull List<AnActionButton> getActionButtons() {
    return myButtons;
  }

  public @NotNull JPanel createPanel() {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    myButtons.clear();
    addButton(toolbar, myAddName, myAddAction, myDefaultAdd, myAddUpdater);
    addButton(toolbar, myRemoveName, myRemoveAction, myDefaultRemove, myRemoveUpdater);
    addButton(toolbar, myEditName, myEditAction, null, myEditUpdater);
    if (myUpDown && myUp) addButton(toolbar, "Up", myUpAction, myDefaultUp, myUpUpdater);
    if (myUpDown && myDown) addButton(toolbar, "Down", myDownAction, myDefaultDown, myDownUpdater);
    for (AnActionButton extra : myExtraActions) {
      extra.setContextComponent(myComponent);
      myButtons.add(extra);
      toolbar.add(createButton(extra));
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(ScrollPaneFactory.createScrollPane(myComponent), BorderLayout.CENTER);
    return panel;
  }

  private void addButton(JPanel toolbar, String name, @Nullable AnActionButtonRunnable action, @Nullable Runnable fallback,
                         @Nullable AnActionButtonUpdater updater) {
    if (action == null && fallback == null) return;
    AnActionButton button = new AnActionButton(name) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        if (action != null) action.run(this);
        else fallback.run();
      }
    };
    if (updater != null) button.addCustomUpdater(updater);
    button.setContextComponent(myComponent);
    myButtons.add(button);
    toolbar.add(createButton(button));
  }

  private JButton createButton(AnActionButton action) {
    JButton button = new JButton(action.getTemplatePresentation().getText());
    button.addActionListener(e -> action.actionPerformed(
      new AnActionEvent(null, DataContext.EMPTY_CONTEXT, "ToolbarDecorator", new Presentation(), null, 0)));
    return button;
  }
}
