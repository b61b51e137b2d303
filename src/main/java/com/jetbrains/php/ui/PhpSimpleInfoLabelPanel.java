/*
 * Shows a single informational line: a label with the given icon and the title rendered as HTML,
 * placed in a BorderLayout panel with 5 pixels of empty space beneath it.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.util.NlsContexts;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public class PhpSimpleInfoLabelPanel extends PhpInfoLabelPanel {

  protected PhpSimpleInfoLabelPanel(@NotNull @NlsContexts.Label String title, @NotNull Icon icon) {
    super(new BorderLayout());
    add(createInfoComponent(title, icon));
  }

  @NotNull
  public JComponent createInfoComponent(@NotNull @NlsContexts.Label String title, @NotNull Icon icon) {
    // The "<html>" prefix makes Swing interpret markup in the title.
    JLabel label = new JLabel("<html>" + title);
    label.setIcon(icon);
    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    return label;
  }
}
