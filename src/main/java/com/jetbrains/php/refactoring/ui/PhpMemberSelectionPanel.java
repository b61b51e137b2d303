/*
 * Wraps a PhpMemberSelectionTable in a scroll pane under an optional titled separator, and exposes
 * the table so dialogs can read which members were chosen.
 */
package com.jetbrains.php.refactoring.ui;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.refactoring.classMembers.MemberInfoModel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SeparatorFactory;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.refactoring.PhpMemberInfo;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class PhpMemberSelectionPanel extends JPanel {
  @NotNull
  private final PhpMemberSelectionTable myTable;

  public PhpMemberSelectionPanel(@NlsContexts.Separator String title, List<PhpMemberInfo> memberInfo, MemberInfoModel<PhpClassMember, PhpMemberInfo> model) {
    setLayout(new BorderLayout());
    myTable = new PhpMemberSelectionTable(memberInfo, model);
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myTable);
    // A null title leaves the north slot empty; otherwise the separator is created with the table
    // as its labelled component.
    if (title != null) {
      add(SeparatorFactory.createSeparator(title, myTable), BorderLayout.NORTH);
    }
    add(scrollPane, BorderLayout.CENTER);
  }

  public @NotNull PhpMemberSelectionTable getTable() {
    return myTable;
  }
}
