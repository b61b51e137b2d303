// Stand-in for the IDE platform's JBTableRowRenderer: draws a whole table row as one component.
package com.intellij.util.ui.table;

import javax.swing.*;

public interface JBTableRowRenderer {
  JComponent getRowRendererComponent(JTable table, int row, boolean selected, boolean focused);
}
