// Stand-in for the IDE platform's WelcomeScreenUIManager: the welcome screen's colors from the Swing look and feel.
package com.intellij.openapi.wm.impl.welcomeScreen;

import javax.swing.*;
import java.awt.*;

public final class WelcomeScreenUIManager {
  private WelcomeScreenUIManager() { }

  public static Color getMainAssociatedComponentBackground() {
    Color color = UIManager.getColor("Panel.background");
    return color != null ? color : Color.WHITE;
  }

  public static Color getMainBackground() { return getMainAssociatedComponentBackground(); }

  public static Color getMainTabListBackground() {
    Color color = UIManager.getColor("List.background");
    return color != null ? color : Color.WHITE;
  }
}
