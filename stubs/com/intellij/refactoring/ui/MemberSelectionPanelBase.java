// Stand-in for the IDE platform's MemberSelectionPanelBase: a titled panel around a member selection table (plain Swing).
package com.intellij.refactoring.ui;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SeparatorFactory;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class MemberSelectionPanelBase<T extends PsiElement, M extends MemberInfoBase<T>, Table extends AbstractMemberSelectionTable<T, M>>
  extends JPanel {
  private final Table myTable;

  public MemberSelectionPanelBase(String title, @NotNull Table table) {
    super(new BorderLayout());
    myTable = table;
    if (title != null) add(SeparatorFactory.createSeparator(title, table), BorderLayout.NORTH);
    add(ScrollPaneFactory.createScrollPane(table), BorderLayout.CENTER);
  }

  public @NotNull Table getTable() {
    return myTable;
  }
}
