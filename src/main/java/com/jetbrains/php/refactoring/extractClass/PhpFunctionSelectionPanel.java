/*
 * Builds a Swing panel for picking PHP functions: a scrollable table with an optional titled
 * separator above it. The table extends the platform's member selection table but gives the
 * abstract column no values or editing, and shows no visibility icons or override markers.
 * getTable exposes the table to callers.
 */
package com.jetbrains.php.refactoring.extractClass;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.refactoring.ui.AbstractMemberSelectionTable;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SeparatorFactory;
import com.intellij.ui.icons.RowIcon;
import com.jetbrains.php.lang.psi.elements.Function;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFunctionSelectionPanel extends JPanel {
  @NotNull private final PhpFunctionSelectionTable myTable;

  public PhpFunctionSelectionPanel(@NlsContexts.Separator String title, List<PhpFunctionInfo> functions, MemberInfoModel<Function, PhpFunctionInfo> memberInfoModel) {
    setLayout(new BorderLayout());
    myTable = new PhpFunctionSelectionTable(functions, memberInfoModel);
    final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myTable);
    // A null title leaves out the separator. SeparatorFactory also receives the table as the
    // component the separator belongs to.
    if (title != null) {
      add(SeparatorFactory.createSeparator(title, myTable), BorderLayout.NORTH);
    }
    add(scrollPane, BorderLayout.CENTER);
  }

  @NotNull
  public PhpFunctionSelectionTable getTable() {
    return myTable;
  }

  private static final class PhpFunctionSelectionTable extends AbstractMemberSelectionTable<Function, PhpFunctionInfo> {
    private PhpFunctionSelectionTable(List<PhpFunctionInfo> functionsInfo, MemberInfoModel<Function, PhpFunctionInfo> memberInfoModel) {
      // Passes no abstract-column header, and the overrides below give that column no values and
      // make it non-editable.
      super(functionsInfo, memberInfoModel, null);
    }

    @Nullable
    @Override
    protected Object getAbstractColumnValue(PhpFunctionInfo memberInfo) {
      return null;
    }

    protected boolean isAbstractColumnEditable(int rowIndex) {
      return false;
    }

    @Override
    protected void setVisibilityIcon(PhpFunctionInfo memberInfo, RowIcon icon) {
    }

    @Override
    protected Icon getOverrideIcon(@NotNull PhpFunctionInfo memberInfo) {
      // Every row shows the shared empty placeholder instead of an override marker.
      return EMPTY_OVERRIDE_ICON;
    }
  }
}
