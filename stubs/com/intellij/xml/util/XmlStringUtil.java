// Stand-in for the IDE platform's XmlStringUtil: escaping text for XML and HTML.
package com.intellij.xml.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XmlStringUtil {
  private XmlStringUtil() { }

  /** Escapes the markup characters; with escapeWhiteSpace, spaces become non-breaking and line breaks become br tags. */
  public static @NotNull String escapeString(@Nullable String str, boolean escapeWhiteSpace) {
    if (str == null) return "";
    StringBuilder buffer = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      switch (ch) {
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '&': buffer.append("&amp;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        case ' ': buffer.append(escapeWhiteSpace ? "&nbsp;" : " "); break;
        case '\n': buffer.append(escapeWhiteSpace ? "<br/>" : "\n"); break;
        default: buffer.append(ch);
      }
    }
    return buffer.toString();
  }
}
