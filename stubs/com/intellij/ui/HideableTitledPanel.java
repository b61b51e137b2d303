// Stand-in for the IDE platform's HideableTitledPanel: a titled panel whose content can be folded away.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class HideableTitledPanel extends JPanel {
  private JComponent myContent;
  private boolean myOn;

  public HideableTitledPanel(String title) { this(title, true); }

  public HideableTitledPanel(String title, boolean adjustWindow) {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder(title));
    myOn = true;
  }

  public HideableTitledPanel(String title, boolean adjustWindow, @Nullable JComponent content, boolean on) {
    this(title, adjustWindow);
    setContentComponent(content);
    setOn(on);
  }

  public HideableTitledPanel(String title, @Nullable JComponent content, boolean on) {
    this(title, true);
    setContentComponent(content);
    setOn(on);
  }

  public void setContentComponent(@Nullable JComponent content) {
    if (myContent != null) remove(myContent);
    myContent = content;
    if (content != null) {
      add(content, BorderLayout.CENTER);
      content.setVisible(myOn);
    }
  }

  public boolean isExpanded() { return myOn; }

  public void setOn(boolean on) {
    myOn = on;
    if (myContent != null) myContent.setVisible(on);
  }

  public void setTitle(String title) { setBorder(BorderFactory.createTitledBorder(title)); }
}
