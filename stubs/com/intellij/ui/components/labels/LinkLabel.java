// Stand-in for the IDE platform's LinkLabel: a label that calls its listener with its data when clicked.
package com.intellij.ui.components.labels;

import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel<T> extends JLabel {
  private LinkListener<T> myListener;
  private T myLinkData;

  public LinkLabel() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) { doClick(); }
    });
  }

  public LinkLabel(String text, @Nullable Icon icon) {
    this();
    setText(text);
    setIcon(icon);
  }

  public void setListener(@Nullable LinkListener<T> listener, @Nullable T linkData) {
    myListener = listener;
    myLinkData = linkData;
  }

  /** Acts as a click: tells the listener. */
  public void doClick() {
    if (myListener != null && isEnabled()) myListener.linkSelected(this, myLinkData);
  }
}
