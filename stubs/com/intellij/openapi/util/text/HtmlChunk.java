// Stand-in for the IDE platform's HtmlChunk: a piece of HTML (escaped text, raw markup or an element).
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class HtmlChunk {
  public static @NotNull HtmlChunk text(@NotNull String text) { return new Raw(escape(text)); }

  public static @NotNull HtmlChunk raw(@NotNull String html) { return new Raw(html); }

  public static @NotNull Element br() { return tag("br"); }

  public static @NotNull Element tag(@NotNull String tagName) { return new Element(tagName); }

  public static @NotNull Element ul() { return tag("ul"); }

  public static @NotNull Element li() { return tag("li"); }

  public static @NotNull Element link(@NotNull String target, @NotNull String text) { return tag("a").attr("href", target).addText(text); }

  public @NotNull Element wrapWith(@NotNull String tagName) { return tag(tagName).child(this); }

  public @NotNull Element bold() { return wrapWith("b"); }

  public @NotNull Element italic() { return wrapWith("i"); }

  public abstract void appendTo(@NotNull StringBuilder builder);

  /** Whether the chunk renders to no HTML at all. */
  public boolean isEmpty() { return toString().isEmpty(); }

  /** Joins the chunks of a stream into one, with the separator between them. */
  public static @NotNull java.util.stream.Collector<HtmlChunk, ?, HtmlChunk> toFragment(@NotNull HtmlChunk separator) {
    return java.util.stream.Collectors.collectingAndThen(java.util.stream.Collectors.toList(), chunks -> {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < chunks.size(); i++) {
        if (i > 0) separator.appendTo(builder);
        chunks.get(i).appendTo(builder);
      }
      return raw(builder.toString());
    });
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    appendTo(builder);
    return builder.toString();
  }

  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static final class Raw extends HtmlChunk {
    private final String myHtml;

    Raw(String html) { myHtml = html; }

    @Override
    public void appendTo(@NotNull StringBuilder builder) { builder.append(myHtml); }
  }

  public static final class Element extends HtmlChunk {
    private final String myTag;
    private final List<String[]> myAttributes = new ArrayList<>();
    private final List<HtmlChunk> myChildren = new ArrayList<>();

    Element(String tag) { myTag = tag; }

    public @NotNull Element attr(@NotNull String name, @NotNull String value) {
      myAttributes.add(new String[]{name, value});
      return this;
    }

    public @NotNull Element child(@NotNull HtmlChunk chunk) {
      myChildren.add(chunk);
      return this;
    }

    public @NotNull Element children(HtmlChunk @NotNull ... chunks) {
      for (HtmlChunk chunk : chunks) child(chunk);
      return this;
    }

    public @NotNull Element addText(@NotNull String text) { return child(text(text)); }

    public @NotNull Element addRaw(@NotNull String html) { return child(raw(html)); }

    @Override
    public void appendTo(@NotNull StringBuilder builder) {
      builder.append('<').append(myTag);
      for (String[] attribute : myAttributes) builder.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
      if (myChildren.isEmpty() && myTag.equals("br")) {
        builder.append("/>");
        return;
      }
      builder.append('>');
      for (HtmlChunk child : myChildren) child.appendTo(builder);
      builder.append("</").append(myTag).append('>');
    }
  }
}
