// Stand-in for the IDE platform's SystemDarkThemeDetector: tells whether the desktop uses a dark theme.
package com.intellij.ide.ui.laf;

import java.util.function.Consumer;

public abstract class SystemDarkThemeDetector {
  /** The system property "system.dark.theme" (true/false) stands for the desktop setting. */
  public static SystemDarkThemeDetector createDetector(Consumer<Boolean> syncFunction) {
    return new SystemDarkThemeDetector() {
      @Override
      public boolean isDark() { return Boolean.getBoolean("system.dark.theme"); }

      @Override
      public void check() { syncFunction.accept(isDark()); }
    };
  }

  public abstract boolean isDark();

  public abstract void check();

  /**
   * True on every system here, unlike the platform's detector.
   */
  public boolean getDetectionSupported() { return true; }
}
