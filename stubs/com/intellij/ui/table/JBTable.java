// Stand-in for the IDE platform's JBTable: a Swing table whose header can be hidden.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class JBTable extends JTable {
  private JTableHeader myHeader;

  public JBTable() { }

  /** Shows or hides the column header. */
  public void setShowColumns(boolean value) {
    if (value) {
      if (getTableHeader() == null) setTableHeader(myHeader != null ? myHeader : createDefaultTableHeader());
    }
    else {
      myHeader = getTableHeader();
      setTableHeader(null);
    }
  }

  public JBTable(javax.swing.table.TableModel model) { super(model); }
}
