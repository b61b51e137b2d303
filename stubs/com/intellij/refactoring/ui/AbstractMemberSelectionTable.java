// Stand-in for the IDE platform's AbstractMemberSelectionTable: a table of members with a check box each (and an "abstract" column).
package com.intellij.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.intellij.refactoring.classMembers.MemberInfoChange;
import com.intellij.refactoring.classMembers.MemberInfoChangeListener;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.ui.icons.RowIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.table.AbstractTableModel;
import java.awt.*;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMemberSelectionTable<T extends PsiElement, M extends MemberInfoBase<T>> extends JTable {
  protected static final int CHECKED_COLUMN = 0;
  protected static final int DISPLAY_NAME_COLUMN = 1;
  protected static final int ABSTRACT_COLUMN = 2;
  protected static final Icon EMPTY_OVERRIDE_ICON = new Icon() {
    @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
    @Override public int getIconWidth() { return 16; }
    @Override public int getIconHeight() { return 16; }
  };

  protected final String myAbstractColumnHeader;
  protected List<M> myMemberInfos;
  protected MemberInfoModel<T, M> myMemberInfoModel;
  private final List<MemberInfoChangeListener<T, M>> myListeners = new ArrayList<>();
  private final MyTableModel myTableModel = new MyTableModel();

  public AbstractMemberSelectionTable(Collection<M> memberInfos, @Nullable MemberInfoModel<T, M> memberInfoModel,
                                      @Nullable String abstractColumnHeader) {
    myAbstractColumnHeader = abstractColumnHeader;
    myMemberInfos = new ArrayList<>(memberInfos);
    myMemberInfoModel = memberInfoModel;
    setModel(myTableModel);
  }

  public Collection<M> getSelectedMemberInfos() {
    List<M> result = new ArrayList<>();
    for (M info : myMemberInfos) {
      if (isMemberInfoSelected(info)) result.add(info);
    }
    return result;
  }

  private boolean isMemberInfoSelected(M info) {
    boolean enabled = myMemberInfoModel == null || myMemberInfoModel.isMemberEnabled(info);
    return enabled ? info.isChecked() : myMemberInfoModel.isCheckedWhenDisabled(info);
  }

  public MemberInfoModel<T, M> getMemberInfoModel() {
    return myMemberInfoModel;
  }

  public void setMemberInfoModel(MemberInfoModel<T, M> memberInfoModel) {
    myMemberInfoModel = memberInfoModel;
  }

  public void setMemberInfos(Collection<M> memberInfos) {
    myMemberInfos = new ArrayList<>(memberInfos);
    fireMemberInfoChange(memberInfos);
    myTableModel.fireTableDataChanged();
  }

  public void addMemberInfoChangeListener(MemberInfoChangeListener<T, M> listener) {
    myListeners.add(listener);
  }

  protected void fireMemberInfoChange(Collection<M> changedMembers) {
    MemberInfoChange<T, M> event = new MemberInfoChange<>(changedMembers);
    for (MemberInfoChangeListener<T, M> listener : new ArrayList<>(myListeners)) {
      listener.memberInfoChanged(event);
    }
  }

  public void fireExternalDataChange() {
    myTableModel.fireTableDataChanged();
  }

  /** Checks or unchecks the member in the given row, as a click on its box does. */
  public void setChecked(int row, boolean checked) {
    myTableModel.setValueAt(checked, row, CHECKED_COLUMN);
  }

  protected abstract @Nullable Object getAbstractColumnValue(M memberInfo);

  protected abstract boolean isAbstractColumnEditable(int rowIndex);

  /**
   * Never called in this stub, and neither is getOverrideIcon; the platform's renderer uses both
   * to draw icons next to the member name.
   */
  protected abstract void setVisibilityIcon(M memberInfo, RowIcon icon);

  protected abstract Icon getOverrideIcon(@NotNull M memberInfo);

  private final class MyTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      return myMemberInfos.size();
    }

    @Override
    public int getColumnCount() {
      return myAbstractColumnHeader == null ? 2 : 3;
    }

    @Override
    public String getColumnName(int column) {
      return column == CHECKED_COLUMN ? " " : column == DISPLAY_NAME_COLUMN ? "Member" : myAbstractColumnHeader;
    }

    @Override
    public Class<?> getColumnClass(int column) {
      return column == CHECKED_COLUMN ? Boolean.class : column == ABSTRACT_COLUMN ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
      M info = myMemberInfos.get(row);
      if (column == CHECKED_COLUMN) return isMemberInfoSelected(info);
      if (column == DISPLAY_NAME_COLUMN) return info.getDisplayName();
      return getAbstractColumnValue(info);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      M info = myMemberInfos.get(row);
      if (column == CHECKED_COLUMN) return myMemberInfoModel == null || myMemberInfoModel.isMemberEnabled(info);
      return column == ABSTRACT_COLUMN && isAbstractColumnEditable(row);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      M info = myMemberInfos.get(row);
      if (column == CHECKED_COLUMN) info.setChecked(Boolean.TRUE.equals(value));
      else if (column == ABSTRACT_COLUMN) info.setToAbstract(Boolean.TRUE.equals(value));
      fireMemberInfoChange(Collections.singletonList(info));
      fireTableDataChanged();
    }
  }
}
