// Stand-in for the IDE platform's XmlFormattingPolicy: the code style a markup formatting model is built with.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * Concrete here; the platform's policy is abstract.
 */
public class XmlFormattingPolicy {
  private final CodeStyleSettings mySettings;

  public XmlFormattingPolicy(@NotNull CodeStyleSettings settings) {
    mySettings = settings;
  }

  public @NotNull CodeStyleSettings getSettings() { return mySettings; }

  /** The blank lines kept in markup: the HTML code style's option. */
  public int getKeepBlankLines() { return mySettings.getCommonSettings(com.intellij.lang.html.HTMLLanguage.INSTANCE).KEEP_BLANK_LINES_IN_CODE; }
}
