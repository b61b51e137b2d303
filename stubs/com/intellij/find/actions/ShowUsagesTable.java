// Stand-in for the IDE platform's ShowUsagesTable: the table of the Show Usages popup (a JBTable whose rows are the usages found).
package com.intellij.find.actions;

import com.intellij.ui.table.JBTable;

public class ShowUsagesTable extends JBTable {
}
