// Stand-in for the IDE platform's search highlighting of settings text.
package com.intellij.openapi.options.advanced;

import javax.swing.*;

public final class AdvancedSettingsConfigurable {
  private AdvancedSettingsConfigurable() { }

  /** Shows [text] in the label or link, with the part matching [filter] in bold; true when it matches. */
  public static boolean updateMatchText(JComponent component, String text, String filter) {
    int at = filter == null || filter.isEmpty() ? -1 : text.toLowerCase().indexOf(filter.toLowerCase());
    String shown = at < 0 ? text
                          : "<html>" + esc(text.substring(0, at)) + "<b>" + esc(text.substring(at, at + filter.length())) + "</b>" + esc(text.substring(at + filter.length())) + "</html>";
    if (component instanceof JLabel label) label.setText(shown);
    else if (component instanceof AbstractButton button) button.setText(shown);
    return at >= 0 || filter == null || filter.isEmpty();
  }

  private static String esc(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
