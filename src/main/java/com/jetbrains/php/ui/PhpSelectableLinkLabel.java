/*
 * Panel showing an optional label beside a read-only text area holding a link, so the user can
 * select part of the text or copy all of it from a context menu. The menu's single action copies
 * the area's current text to the clipboard, trimmed of surrounding whitespace.
 */
package com.jetbrains.php.ui;

import com.intellij.execution.ExecutionBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.PopupHandler;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.datatransfer.StringSelection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSelectableLinkLabel extends JPanel {
  private final JTextArea myLinkArea;

  public PhpSelectableLinkLabel(@Nullable @Nls String labelText, @NotNull @Nls String link) {
    super(new BorderLayout());
    // Leaves a scaled gap of 10 above the panel and none on the other sides.
    setBorder(JBUI.Borders.empty(10, 0, 0, 0));
    // Both null and empty label text skip the label, leaving the link area alone in the panel.
    if (StringUtil.isNotEmpty(labelText)) {
      add(new JLabel(labelText), BorderLayout.WEST);
    }
    myLinkArea = new JTextArea(link);
    // Uses the label background so the read-only area looks like plain text rather than an input
    // field.
    myLinkArea.setBackground(UIUtil.getLabelBackground());
    myLinkArea.setEditable(false);

    DefaultActionGroup group = new DefaultActionGroup();
    group.add(new MyCopyAction());
    PopupHandler.installPopupMenu(myLinkArea, group, "PhpSelectableLinkPopup");
    myLinkArea.setMargin(JBUI.insetsLeft(7));
    add(myLinkArea, BorderLayout.CENTER);
  }

  private class MyCopyAction extends AnAction {
    MyCopyAction() {
      super(ExecutionBundle.message("run.configuration.arguments.help.panel.copy.action.name"));

      // Takes presentation and shortcuts from the registered "$Copy" action, so the menu item
      // matches the standard copy command.
      ActionUtil.copyFrom(this, "$Copy");
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
      // Copies the whole text even when only part of it is selected.
      StringSelection contents = new StringSelection(myLinkArea.getText().trim());
      CopyPasteManager.getInstance().setContents(contents);
    }
  }
}
