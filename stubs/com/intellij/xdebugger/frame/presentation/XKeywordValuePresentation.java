// Stand-in for the IDE platform's XKeywordValuePresentation: a keyword value (true, false, null).
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;

public class XKeywordValuePresentation extends XValuePresentation {
  private final String myValue;

  public XKeywordValuePresentation(@NotNull String value) { myValue = value; }

  @Override public void renderValue(@NotNull XValueTextRenderer renderer) { renderer.renderKeywordValue(myValue); }
}
