// Stand-in for the IDE platform's JBDimension: a size scaled like JBUI sizes.
package com.intellij.util.ui;

import java.awt.*;

public class JBDimension extends Dimension {
  public JBDimension(int width, int height) { super(JBUI.scale(width), JBUI.scale(height)); }
}
