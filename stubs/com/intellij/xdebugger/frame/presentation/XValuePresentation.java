// Stand-in for the IDE platform's XValuePresentation: how a value is rendered (its type, separator and text).
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValuePresentation {
  protected static final String DEFAULT_SEPARATOR = " = ";

  public @Nullable String getType() { return null; }

  public @NotNull String getSeparator() { return DEFAULT_SEPARATOR; }

  public boolean isShowName() { return true; }

  public abstract void renderValue(@NotNull XValueTextRenderer renderer);

  public interface XValueTextRenderer {
    void renderValue(@NotNull String value);

    void renderStringValue(@NotNull String value);

    void renderNumericValue(@NotNull String value);

    void renderKeywordValue(@NotNull String value);

    void renderStringValue(@NotNull String value, @Nullable String additionalSpecialCharsToHighlight, int maxLength);

    void renderComment(@NotNull String comment);

    void renderSpecialSymbol(@NotNull String symbol);

    void renderError(@NotNull String error);
  }

  /** Renders into plain text: strings are quoted. */
  public static class PlainTextRenderer implements XValueTextRenderer {
    private final StringBuilder myText = new StringBuilder();

    @Override public void renderValue(@NotNull String value) { myText.append(value); }
    @Override public void renderStringValue(@NotNull String value) { myText.append('"').append(value).append('"'); }
    @Override public void renderNumericValue(@NotNull String value) { myText.append(value); }
    @Override public void renderKeywordValue(@NotNull String value) { myText.append(value); }
    @Override public void renderStringValue(@NotNull String value, @Nullable String chars, int maxLength) {
      renderStringValue(maxLength >= 0 && value.length() > maxLength ? value.substring(0, maxLength) + "..." : value);
    }
    @Override public void renderComment(@NotNull String comment) { myText.append(comment); }
    @Override public void renderSpecialSymbol(@NotNull String symbol) { myText.append(symbol); }
    @Override public void renderError(@NotNull String error) { myText.append(error); }

    public @NotNull String getText() { return myText.toString(); }
  }
}
