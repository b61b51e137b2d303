// Stand-in for the IDE platform's SimpleToolWindowPanel: a tool window panel with a toolbar beside or above its content.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class SimpleToolWindowPanel extends JPanel {
  private final boolean myVertical;
  private JComponent myToolbar;
  private JComponent myContent;

  public SimpleToolWindowPanel(boolean vertical) {
    this(vertical, false);
  }

  public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
    super(new BorderLayout());
    // borderless is ignored in this stub; the platform uses it for the panel's border.
    myVertical = vertical;
  }

  /** The panel itself offers no data; subclasses that are data providers add theirs and fall back here. */
  public @Nullable Object getData(@org.jetbrains.annotations.NotNull String dataId) {
    return null;
  }

  public void setToolbar(@Nullable JComponent toolbar) {
    if (myToolbar != null) remove(myToolbar);
    myToolbar = toolbar;
    if (toolbar != null) add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
    revalidate();
  }

  public @Nullable JComponent getToolbar() { return myToolbar; }

  public void setContent(@Nullable JComponent content) {
    if (myContent != null) remove(myContent);
    myContent = content;
    if (content != null) add(content, BorderLayout.CENTER);
    revalidate();
  }

  public @Nullable JComponent getContent() { return myContent; }

  public boolean isVertical() { return myVertical; }
}
