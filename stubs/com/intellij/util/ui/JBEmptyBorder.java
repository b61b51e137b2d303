// Stand-in for the IDE platform's JBEmptyBorder: an empty border with scaled insets.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
  public JBEmptyBorder(int top, int left, int bottom, int right) {
    super(JBUI.scale(top), JBUI.scale(left), JBUI.scale(bottom), JBUI.scale(right));
  }

  public JBEmptyBorder(int offset) { this(offset, offset, offset, offset); }
}
