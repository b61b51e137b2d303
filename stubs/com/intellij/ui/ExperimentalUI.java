// Stand-in for the IDE platform's ExperimentalUI: whether the new user interface is on (the system property "ide.experimental.ui").
package com.intellij.ui;

public final class ExperimentalUI {
  private ExperimentalUI() {
  }

  public static boolean isNewUI() {
    return Boolean.getBoolean("ide.experimental.ui");
  }
}
