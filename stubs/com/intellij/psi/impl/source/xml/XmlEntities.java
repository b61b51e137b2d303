// Stand-in for the IDE platform's XML entity handling: resolves the predefined and numeric character references of XML text.
package com.intellij.psi.impl.source.xml;

import org.jetbrains.annotations.NotNull;

final class XmlEntities {
  private XmlEntities() { }

  static @NotNull String decode(@NotNull String text) {
    if (text.indexOf('&') < 0) return text;
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int semicolon = c == '&' ? text.indexOf(';', i) : -1;
      if (semicolon < 0 || semicolon - i > 10) {
        result.append(c);
        i++;
        continue;
      }
      String name = text.substring(i + 1, semicolon);
      String replacement = switch (name) {
        case "lt" -> "<";
        case "gt" -> ">";
        case "amp" -> "&";
        case "quot" -> "\"";
        case "apos" -> "'";
        default -> numeric(name);
      };
      if (replacement == null) {
        result.append(c);
        i++;
      }
      else {
        result.append(replacement);
        i = semicolon + 1;
      }
    }
    return result.toString();
  }

  private static String numeric(String name) {
    try {
      if (name.startsWith("#x") || name.startsWith("#X")) return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
      if (name.startsWith("#")) return new String(Character.toChars(Integer.parseInt(name.substring(1))));
    }
    catch (IllegalArgumentException ignored) {
    }
    return null;
  }
}
