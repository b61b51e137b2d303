// Stand-in for the IDE platform's XStringValuePresentation: a string value (rendered quoted).
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;

public class XStringValuePresentation extends XValuePresentation {
  private final String myValue;

  public XStringValuePresentation(@NotNull String value) { myValue = value; }

  @Override public void renderValue(@NotNull XValueTextRenderer renderer) { renderer.renderStringValue(myValue); }
}
