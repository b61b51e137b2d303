/*
 * Tree table for profiler results. Cell renderers come from the model's ColumnInfo for the node
 * shown in each row, falling back to the table default. Replacing the model resizes every column
 * that reports a fixed width. onModelUpdated sets up the root display, the tree cell renderer and
 * single selection.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.ui.treeStructure.treetable.TreeTable;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.ui.ColumnInfo;
import com.jetbrains.php.profiler.ui.xmodel.MyTreeCellRenderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public class ProfilerTreeTableView extends TreeTable {
  public ProfilerTreeTableView(final @NotNull ProfilerTreeTableModel treeTableModel) {
    super(treeTableModel);
  }

  @Override
  public TableCellRenderer getCellRenderer(final int row, final int column) {
    // A null renderer from the column info means the standard renderer for that cell is used.
    final TableCellRenderer renderer = getColumnInfo(column).getRenderer(getRowElement(row));
    return renderer != null
           ? renderer
           : super.getCellRenderer(row, column);
  }

  protected final ColumnInfo<Object, ?> getColumnInfo(final int column) {
    // The view index is mapped to a model index first, since a moved column would otherwise pick
    // another column's info.
    return ((ProfilerTreeTableModel)getTableModel()).getColumnInfos()[convertColumnIndexToModel(column)];
  }

  protected Object getRowElement(final int row) {
    // The row's tree path ends at the node shown in that row.
    return getTree().getPathForRow(row).getLastPathComponent();
  }

  @Override
  public void setModel(final TreeTableModel treeTableModel) {
    super.setModel(treeTableModel);
    // Sizing runs after the new model is installed, because it reads the column infos and column
    // model of the current model.
    updateColumnSizes();
  }

  private void updateColumnSizes() {
    final JTableHeader header = getTableHeader();
    final TableCellRenderer defaultRenderer = header == null ? null : header.getDefaultRenderer();
    final var columnInfos = ((ProfilerTreeTableModel)getTableModel()).getColumnInfos();

    for (int i = 0; i < columnInfos.length; i++) {
      TableColumn column = getColumnModel().getColumn(i);
      Component comp = defaultRenderer == null ? null : defaultRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, 0);
      Dimension headerSize = comp == null ? new Dimension(0, 0) : comp.getPreferredSize();
      final var columnInfo = columnInfos[i];
      int width = columnInfo.getWidth(this);
      // A width of -1 leaves the column's size untouched. Otherwise the header's preferred width
      // sets the floor before the margin is added, e.g. info width 60 and header 80 give 100 as
      // both maximum and preferred width.
      if (width > -1) {
        width = Math.max(width, headerSize.width);
        width += 20; // supply column margins

        column.setMaxWidth(width);
        column.setPreferredWidth(width);
      }
    }
  }

  protected void onModelUpdated() {
    // The root is shown as a row without an expand handle.
    getTree().setShowsRootHandles(false);
    getTree().setRootVisible(true);
    setTreeCellRenderer(new MyTreeCellRenderer());

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
}
