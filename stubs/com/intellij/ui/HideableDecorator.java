// Stand-in for the IDE platform's HideableDecorator: a titled section of a panel whose content can be shown or hidden.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class HideableDecorator {
  private final JPanel myPanel;
  private JComponent myContent;
  private boolean myOn;

  public HideableDecorator(@NotNull JPanel panel, @NotNull String title, boolean adjustWindow) {
    myPanel = panel;
    myPanel.setBorder(BorderFactory.createTitledBorder(title));
  }

  public void setContentComponent(@Nullable JComponent content) {
    if (myContent != null) myPanel.remove(myContent);
    myContent = content;
    if (content != null) {
      myPanel.add(content, myPanel.getLayout() instanceof BorderLayout ? BorderLayout.CENTER : null);
      content.setVisible(myOn);
    }
  }

  public void setOn(boolean on) {
    myOn = on;
    if (myContent != null) myContent.setVisible(on);
  }
}
