// Stand-in for the IDE platform's MnemonicHelper: Swing handles the mnemonics of labels and buttons itself here.
package com.intellij.openapi;

import java.awt.*;

public final class MnemonicHelper {
  private MnemonicHelper() { }

  /**
   * Does nothing here; the platform's init sets up mnemonics under root.
   */
  public static void init(Component root) { }
}
