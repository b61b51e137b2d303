// Stand-in for the IDE platform's HideableTitledPanel: a titled panel whose content can be folded away.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class HideableTitledPanel extends JPanel {
  private JComponent myContent;
  private boolean myOn;
  /** The title, with an arrow showing whether the content is shown; a click on it folds or unfolds the content. */
  private final JLabel myTitle = new JLabel();

  public HideableTitledPanel(String title) { this(title, true); }

  /**
   * adjustWindow is ignored here; the platform may resize the window as the content folds.
   */
  public HideableTitledPanel(String title, boolean adjustWindow) {
    super(new BorderLayout());
    setTitle(title);
    myTitle.addMouseListener(new MouseAdapter() {
      @Override public void mouseClicked(MouseEvent e) { setOn(!myOn); }
    });
    add(myTitle, BorderLayout.NORTH);
    setOn(true);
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
    myTitle.setIcon(UIManager.getIcon(on ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
    if (myContent != null) myContent.setVisible(on);
    revalidate();
  }

  /** The title shows without its mnemonic mark ('&'). */
  public void setTitle(String title) { myTitle.setText(title == null ? null : com.intellij.util.ui.UIUtil.removeMnemonic(title)); }
}
