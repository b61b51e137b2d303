// Stand-in for the IDE platform's StartupUiUtil: the look-and-feel's fonts.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import java.awt.Font;

public final class StartupUiUtil {
  private StartupUiUtil() {
  }

  public static @NotNull Font getLabelFont() {
    Font font = UIManager.getFont("Label.font");
    return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
  }
}
