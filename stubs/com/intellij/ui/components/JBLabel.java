// Stand-in for the IDE platform's JBLabel.
package com.intellij.ui.components;

import javax.swing.*;

public class JBLabel extends JLabel {
  private boolean myAllowAutoWrapping;

  public JBLabel() { super(); }

  public JBLabel(String text) { super(text); }

  public JBLabel(String text, com.intellij.util.ui.UIUtil.ComponentStyle componentStyle) {
    this(text, componentStyle, com.intellij.util.ui.UIUtil.FontColor.NORMAL);
  }

  /** A label in the style's font; a brighter colour is the disabled-label grey. */
  public JBLabel(String text, com.intellij.util.ui.UIUtil.ComponentStyle componentStyle, com.intellij.util.ui.UIUtil.FontColor fontColor) {
    super(text);
    com.intellij.util.ui.UIUtil.applyStyle(componentStyle, this);
    if (fontColor == com.intellij.util.ui.UIUtil.FontColor.BRIGHTER) setForeground(javax.swing.UIManager.getColor("Label.disabledForeground"));
  }

  public JBLabel(Icon icon) { super(icon); }

  public JBLabel(String text, Icon icon, int horizontalAlignment) { super(text, icon, horizontalAlignment); }

  public JBLabel setAllowAutoWrapping(boolean allow) {
    myAllowAutoWrapping = allow;
    return this;
  }

  public boolean isAllowAutoWrapping() { return myAllowAutoWrapping; }

  private javax.swing.JComponent myAnchor;

  /** The component whose width this label lines up with. */
  public void setAnchor(@org.jetbrains.annotations.Nullable javax.swing.JComponent anchor) { myAnchor = anchor; }

  public @org.jetbrains.annotations.Nullable javax.swing.JComponent getAnchor() { return myAnchor; }

  public void setComponentStyle(@org.jetbrains.annotations.NotNull com.intellij.util.ui.UIUtil.ComponentStyle style) {
    com.intellij.util.ui.UIUtil.applyStyle(style, this);
  }

  public void setFontColor(@org.jetbrains.annotations.NotNull com.intellij.util.ui.UIUtil.FontColor color) {
    if (color == com.intellij.util.ui.UIUtil.FontColor.BRIGHTER) setForeground(java.awt.Color.GRAY);
  }
}
