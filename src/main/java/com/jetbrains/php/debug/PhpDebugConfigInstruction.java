/*
 * Builds one line of instructions as a horizontal strip of labels and links, laid out left to
 * right in the order they are added and wrapping when space runs out.
 */
package com.jetbrains.php.debug;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.help.HelpManager;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.AnActionLink;
import com.intellij.ui.components.JBLabel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebugConfigInstruction extends JPanel {
  public PhpDebugConfigInstruction() {
    // Left-aligned flow with 3 px between items and 1 px above and below each row.
    super(new FlowLayout(FlowLayout.LEFT, 3, 1));
  }

  public PhpDebugConfigInstruction(@NotNull @Nls String msg) {
    this();
    addLabel(msg);
  }

  public void addAction(@NotNull @Nls String text, @NotNull AnAction action) {
    addChild(new AnActionLink(text, action));
  }

  public void addAction(@NotNull ActionLink link) {
    addChild(link);
  }

  public void addLabel(@NotNull @Nls String text) {
    addChild(new JBLabel(text));
  }

  /**
   * The help topic, which may be null, is read only when the link is clicked and passed unchanged
   * to the IDE help system.
   */
  public void addHelpLink(@NotNull @Nls String text, @Nullable String helpTopic) {
    final ActionLink link = new ActionLink(text, new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        HelpManager.getInstance().invokeHelp(helpTopic);
      }
    });

    addChild(link);
  }

  private void addChild(@NotNull JComponent child) {
    add(child);
  }
}
