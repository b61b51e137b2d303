// Stand-in for the IDE platform's JBUIScale.
package com.intellij.ui.scale;

import com.intellij.util.ui.JBUI;

public final class JBUIScale {
  private JBUIScale() { }

  public static int scale(int value) { return JBUI.scale(value); }

  public static float scale(float value) { return JBUI.scale(value); }
}
