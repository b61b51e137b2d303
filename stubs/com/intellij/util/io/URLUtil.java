// Stand-in for the IDE platform's URLUtil: URL helpers.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  public static final String SCHEME_SEPARATOR = "://";
  public static final String FILE_PROTOCOL = "file";

  private URLUtil() { }

  /** Replaces each %XX escape with the byte it stands for (UTF-8); other characters, '+' included, stay as they are. */
  public static @NotNull String decode(@NotNull String string) {
    if (string.indexOf('%') < 0) return string;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    StringBuilder result = new StringBuilder();
    int i = 0;
    while (i < string.length()) {
      char c = string.charAt(i);
      if (c == '%' && i + 2 < string.length() && isHex(string.charAt(i + 1)) && isHex(string.charAt(i + 2))) {
        bytes.write(Integer.parseInt(string.substring(i + 1, i + 3), 16));
        i += 3;
        continue;
      }
      if (bytes.size() > 0) {
        result.append(bytes.toString(StandardCharsets.UTF_8));
        bytes.reset();
      }
      result.append(c);
      i++;
    }
    if (bytes.size() > 0) result.append(bytes.toString(StandardCharsets.UTF_8));
    return result.toString();
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }

  /** Whether the text starts with a URL scheme followed by "://". */
  public static boolean containsScheme(@org.jetbrains.annotations.Nullable String url) {
    if (url == null) return false;
    int index = url.indexOf(SCHEME_SEPARATOR);
    if (index <= 0) return false;
    for (int i = 0; i < index; i++) {
      char c = url.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return false;
    }
    return true;
  }

  public static @NotNull java.io.InputStream openStream(@NotNull java.net.URL url) throws java.io.IOException { return url.openStream(); }
}
