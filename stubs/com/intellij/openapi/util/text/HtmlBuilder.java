// Stand-in for the IDE platform's HtmlBuilder: joins text and HTML chunks into one HTML string.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public final class HtmlBuilder {
  private final StringBuilder myBuilder = new StringBuilder();

  /** Appends the text escaped. */
  public @NotNull HtmlBuilder append(@NotNull String text) {
    HtmlChunk.text(text).appendTo(myBuilder);
    return this;
  }

  public @NotNull HtmlBuilder append(@NotNull HtmlChunk chunk) {
    chunk.appendTo(myBuilder);
    return this;
  }

  public @NotNull HtmlBuilder appendRaw(@NotNull String html) {
    myBuilder.append(html);
    return this;
  }

  public @NotNull HtmlBuilder br() { return append(HtmlChunk.br()); }

  public boolean isEmpty() { return myBuilder.length() == 0; }

  public @NotNull HtmlChunk.Element wrapWith(@NotNull String tag) { return HtmlChunk.raw(myBuilder.toString()).wrapWith(tag); }

  @Override
  public String toString() { return myBuilder.toString(); }

  public @NotNull HtmlBuilder appendLink(@NotNull String target, @NotNull String text) { return append(HtmlChunk.link(target, text)); }
}
