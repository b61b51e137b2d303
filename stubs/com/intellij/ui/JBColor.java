// Stand-in for the IDE platform's JBColor: a light and a dark variant (the stand-in shows the light one).
package com.intellij.ui;

import java.awt.*;

public class JBColor extends Color {
  private final Color myDark;

  public JBColor(int rgb, int darkRgb) {
    super(rgb);
    myDark = new Color(darkRgb);
  }

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
    myDark = dark;
  }

  public Color getDarkVariant() { return myDark; }

  /** The background of panels: the look and feel's, else light gray. */
  public static final JBColor PanelBackground = namedColor("Panel.background", new Color(0xf2f2f2));

  public static JBColor namedColor(String name, int defaultRgb) { return namedColor(name, new Color(defaultRgb)); }

  /** The look and feel's color of that name, or [defaultColor]. */
  public static JBColor namedColor(String name, Color defaultColor) {
    Color color = javax.swing.UIManager.getColor(name);
    Color chosen = color != null ? color : defaultColor;
    return chosen instanceof JBColor jb ? jb : new JBColor(chosen, chosen);
  }
}
