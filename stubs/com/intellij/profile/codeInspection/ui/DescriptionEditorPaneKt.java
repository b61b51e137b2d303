// Stand-in for the IDE platform's DescriptionEditorPane functions: put HTML descriptions into an editor pane.
package com.intellij.profile.codeInspection.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JEditorPane;

public final class DescriptionEditorPaneKt {
  private DescriptionEditorPaneKt() { }

  /** Shows the HTML in the pane. */
  public static void readHTML(@NotNull JEditorPane pane, @NotNull String text) {
    pane.setContentType("text/html");
    pane.setText(text);
    pane.setCaretPosition(0);
  }

  /** The text as a whole HTML page for the pane (kept as it is when it already is one). */
  public static @NotNull String toHTML(@NotNull JEditorPane pane, @NotNull String text, boolean miniFontSize) {
    String body = text.trim();
    if (body.regionMatches(true, 0, "<html>", 0, 6)) return body;
    String style = miniFontSize ? "<body style=\"font-size:smaller\">" : "<body>";
    return "<html><head></head>" + style + body + "</body></html>";
  }
}
