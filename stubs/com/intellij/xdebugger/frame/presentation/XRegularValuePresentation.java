// Stand-in for the IDE platform's XRegularValuePresentation: a value shown as it is, with an optional type.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XRegularValuePresentation extends XValuePresentation {
  private final String myValue;
  private final String myType;
  private final String mySeparator;

  public XRegularValuePresentation(@NotNull String value, @Nullable String type) { this(value, type, DEFAULT_SEPARATOR); }

  public XRegularValuePresentation(@NotNull String value, @Nullable String type, @NotNull String separator) {
    myValue = value;
    myType = type;
    mySeparator = separator;
  }

  @Override public @Nullable String getType() { return myType; }

  @Override public @NotNull String getSeparator() { return mySeparator; }

  @Override public void renderValue(@NotNull XValueTextRenderer renderer) { renderer.renderValue(myValue); }
}
