/*
 * Panel that shows a label with an icon. init can then append a clickable link that runs the given
 * action on a file path. setText and getText read and write the label's text.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.components.ActionLink;

import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

public class PhpConfigurationFileInfoComponent extends JPanel {
  private final JLabel myLabel;

  public PhpConfigurationFileInfoComponent(@NotNull @NlsContexts.Label String text,
                                           @NotNull Icon icon) {
    // Items align left with no horizontal gap and a 5 px vertical gap. The link's own 5 px left
    // border spaces it from the label.
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
    myLabel = new JLabel(text);
    myLabel.setIcon(icon);
    add(myLabel);
  }

  /**
   * Each call adds one more link. The path is captured when init runs, not when the link is
   * clicked.
   */
  public void init(@NotNull PhpConfigurationFileAction action,
                   @NotNull String filePath) {
    var createLink = new ActionLink(action.getText(), e -> action.run(filePath));
    createLink.setBorder(new EmptyBorder(0, 5, 5, 5));
    add(createLink);
  }

  protected JLabel getLabel() {
    return myLabel;
  }

  public void setText(@NlsContexts.Label String title) {
    myLabel.setText(title);
  }

  public String getText() {
    return myLabel.getText();
  }

}
