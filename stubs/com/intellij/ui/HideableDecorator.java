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
  /** The title, with an arrow showing whether the content is shown; a click on it folds or unfolds the content. */
  private final JLabel myTitle;

  /**
   * adjustWindow is ignored; the platform can resize the window when the content folds.
   */
  public HideableDecorator(@NotNull JPanel panel, @NotNull String title, boolean adjustWindow) {
    myPanel = panel;
    myTitle = new JLabel(title);
    myTitle.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override public void mouseClicked(java.awt.event.MouseEvent e) { setOn(!myOn); }
    });
    myPanel.add(myTitle, myPanel.getLayout() instanceof BorderLayout ? BorderLayout.NORTH : null);
    setOn(false);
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
    myTitle.setIcon(UIManager.getIcon(on ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
    if (myContent != null) myContent.setVisible(on);
    myPanel.revalidate();
  }
}
