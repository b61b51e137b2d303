package com.jetbrains.php.ui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A title line (the center component) above a details area in the parent panel; a click on the
 * title's label shows or hides the details. With adjustWindow, the window is packed after each
 * change so that it fits the details.
 */
public abstract class PhpExpandableInfoComponent<C extends JComponent> {
  private final JPanel myParent;
  private final boolean myAdjustWindow;
  protected C myComponent;
  @Nullable private JComponent myContent;
  private boolean myOn;

  protected PhpExpandableInfoComponent(@NotNull JPanel parent, boolean adjustWindow) {
    myParent = parent;
    myAdjustWindow = adjustWindow;
  }

  /** Makes the title line and puts it at the top of the parent; call once after construction. */
  public void init(@NotNull @Nls String title, @NotNull Icon icon) {
    myComponent = createCenterComponent(title, icon);
    // The title goes at NORTH, the details at CENTER of the same BorderLayout.
    myParent.add(myComponent, BorderLayout.NORTH);
    getLabel().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Clicks on a disabled label do nothing.
        if (getLabel().isEnabled()) {
          setOn(!isExpanded());
        }
      }
    });
  }

  protected abstract C createCenterComponent(@NotNull @Nls String title, @NotNull Icon icon);

  protected abstract JLabel getLabel();

  public abstract void setText(@Nls String title);

  public abstract String getText();

  /** The details shown below the title while expanded. */
  public void setContentComponent(@NotNull JComponent content) {
    // The previous details are removed so that only one component takes the CENTER.
    if (myContent != null) {
      myParent.remove(myContent);
    }
    myContent = content;
    // New details take the current expanded state.
    content.setVisible(myOn);
    myParent.add(content, BorderLayout.CENTER);
  }

  public void setOn(boolean on) {
    myOn = on;
    if (myContent != null) {
      myContent.setVisible(on);
    }
    // Revalidating lets the layout take up the visibility change.
    myParent.revalidate();
    if (myAdjustWindow) {
      Window window = SwingUtilities.getWindowAncestor(myParent);
      if (window != null) {
        // pack sizes the window to its preferred size, so it grows and shrinks with the details.
        window.pack();
      }
    }
  }

  public boolean isExpanded() {
    return myOn;
  }

  public void setEnabled(boolean enabled) {
    // Needs init to have run first, since myComponent is set there.
    myComponent.setEnabled(enabled);
    getLabel().setEnabled(enabled);
  }
}
