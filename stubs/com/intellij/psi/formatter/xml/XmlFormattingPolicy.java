// Stand-in for the IDE platform's XmlFormattingPolicy: the code style a markup formatting model is built with.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public class XmlFormattingPolicy {
  private final CodeStyleSettings mySettings;

  public XmlFormattingPolicy(@NotNull CodeStyleSettings settings) {
    mySettings = settings;
  }

  public @NotNull CodeStyleSettings getSettings() { return mySettings; }
}
