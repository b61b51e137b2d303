// Stand-in for the IDE platform's Gray shades.
package com.intellij.ui;

import java.awt.*;

public final class Gray extends Color {
  private Gray(int level) { super(level, level, level); }

  public static Gray get(int level) { return new Gray(level); }

  public static final Gray x51 = new Gray(0x51);
  public static final Gray xCD = new Gray(0xCD);
  public static final Gray xD9 = new Gray(0xD9);
}
