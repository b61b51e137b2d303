// Stand-in for the IDE platform's SeparatorFactory: titled separators.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class SeparatorFactory {
  private SeparatorFactory() {
  }

  public static TitledSeparator createSeparator(@Nullable String text, @Nullable JComponent labelFor) {
    return new TitledSeparator(text, labelFor);
  }
}
