// Stand-in for the IDE platform's AbstractParameterTablePanel: a table of the variables passed to extracted code (pass or not, name).
package com.intellij.refactoring.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.ColumnInfo;

import javax.swing.*;
import javax.swing.table.AbstractTableModel;
import java.awt.*;

public abstract class AbstractParameterTablePanel<T extends AbstractVariableData> extends JPanel {
  private final T[] myVariableData;
  private final ColumnInfo<T, Object>[] myColumns;
  private final JTable myTable;

  @SuppressWarnings("unchecked")
  protected AbstractParameterTablePanel(T[] variableData, ColumnInfo<?, ?>... columnInfos) {
    super(new BorderLayout());
    myVariableData = variableData;
    myColumns = (ColumnInfo<T, Object>[])columnInfos;
    myTable = new JTable(new AbstractTableModel() {
      @Override public int getRowCount() { return myVariableData.length; }
      @Override public int getColumnCount() { return myColumns.length; }
      @Override public String getColumnName(int column) { return myColumns[column].getName(); }
      @Override public Class<?> getColumnClass(int column) { return myColumns[column].getColumnClass(); }
      @Override public Object getValueAt(int row, int column) { return myColumns[column].valueOf(myVariableData[row]); }
      @Override public boolean isCellEditable(int row, int column) { return myColumns[column].isCellEditable(myVariableData[row]); }
      @Override public void setValueAt(Object value, int row, int column) {
        myColumns[column].setValue(myVariableData[row], value);
        updateSignature();
      }
    });
    add(new JScrollPane(myTable), BorderLayout.CENTER);
  }

  public T[] getVariableData() {
    return myVariableData;
  }

  public JTable getTable() {
    return myTable;
  }

  protected abstract void updateSignature();

  protected abstract void doEnterAction();

  protected abstract void doCancelAction();

  public static class PassParameterColumnInfo extends ColumnInfo<AbstractVariableData, Boolean> {
    public PassParameterColumnInfo() {
      super("");
    }

    @Override
    public Boolean valueOf(AbstractVariableData data) {
      return data.passAsParameter;
    }

    @Override
    public boolean isCellEditable(AbstractVariableData data) {
      return true;
    }

    @Override
    public void setValue(AbstractVariableData data, Boolean value) {
      data.passAsParameter = Boolean.TRUE.equals(value);
    }

    @Override
    public Class<?> getColumnClass() {
      return Boolean.class;
    }
  }

  public static class NameColumnInfo extends ColumnInfo<AbstractVariableData, String> {
    public NameColumnInfo(Language language, Project project) {
      // Language and project are ignored, so any name is accepted, while the platform column keeps
      // only valid identifiers.
      super("Name");
    }

    @Override
    public String valueOf(AbstractVariableData data) {
      return data.name;
    }

    @Override
    public boolean isCellEditable(AbstractVariableData data) {
      return true;
    }

    @Override
    public void setValue(AbstractVariableData data, String value) {
      data.name = value;
    }
  }
}
