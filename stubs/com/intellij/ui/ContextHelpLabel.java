// Stand-in for the IDE platform's ContextHelpLabel: a help icon label that explains something, with a link.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ContextHelpLabel extends JLabel {
  private ContextHelpLabel(@NotNull String title, @NotNull String description) {
    super("?");
    setToolTipText("<html><b>" + title + "</b><br>" + description + "</html>");
  }

  /** A help label whose click runs the link action. */
  public static @NotNull ContextHelpLabel createWithLink(@NotNull String title, @NotNull String description, @NotNull String linkText,
                                                         @NotNull Runnable linkAction) {
    ContextHelpLabel label = new ContextHelpLabel(title, description + "<br><a href=''>" + linkText + "</a>");
    // Here any click on the label runs the action; the platform puts the link in its help popup.
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        linkAction.run();
      }
    });
    return label;
  }
}
