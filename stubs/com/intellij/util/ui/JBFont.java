// Stand-in for the IDE platform's JBFont: the label font in header and small sizes.
package com.intellij.util.ui;

import javax.swing.*;
import java.awt.*;

public class JBFont extends Font {
  private JBFont(Font font) { super(font); }

  private static JBFont label(float size) {
    Font base = UIManager.getFont("Label.font");
    if (base == null) base = new Font(Font.DIALOG, Font.PLAIN, 13);
    return new JBFont(base.deriveFont(size));
  }

  /**
   * Fixed at 13 points, unlike the platform's label font.
   */
  public static JBFont label() { return label(13f); }
  public static JBFont h1() { return label(20f).asBold(); }
  public static JBFont h2() { return label(18f); }
  public static JBFont h3() { return label(16f); }
  public static JBFont h4() { return label(14f).asBold(); }
  public static JBFont small() { return label(11f); }

  public JBFont asBold() { return new JBFont(deriveFont(Font.BOLD)); }

  public JBFont asPlain() { return new JBFont(deriveFont(Font.PLAIN)); }
}
