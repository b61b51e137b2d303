// Stand-in for the IDE platform's EditorTextFieldJBTableRowRenderer: draws a row as the text of a code field.
package com.intellij.util.ui.table;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextFieldCellRenderer;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;

public abstract class EditorTextFieldJBTableRowRenderer extends EditorTextFieldCellRenderer implements JBTableRowRenderer {
  protected EditorTextFieldJBTableRowRenderer(@Nullable Project project, @Nullable Language language, Disposable parent) {
    super(project, language, parent);
  }

  @Override
  public JComponent getRowRendererComponent(JTable table, int row, boolean selected, boolean focused) {
    return (JComponent)getTableCellRendererComponent(table, null, selected, focused, row, 0);
  }

  @Override
  protected String getText(JTable table, Object value, int row, int column) {
    return getText(table, row);
  }

  protected abstract String getText(JTable table, int row);
}
