// Stand-in for the IDE platform's StringTableCellEditor: a table cell edited as plain text.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;

public class StringTableCellEditor extends DefaultCellEditor {
  /**
   * Project is ignored.
   */
  public StringTableCellEditor(Project project) {
    super(new JTextField());
  }
}
