// Stand-in for the IDE platform's DarculaButtonUI style key.
package com.intellij.ide.ui.laf.darcula.ui;

public final class DarculaButtonUI {
  private DarculaButtonUI() { }

  public static final String DEFAULT_STYLE_KEY = "JButton.buttonType";
}
