// Stand-in for the IDE platform's GlobalPathReferenceProvider: recognises web addresses (and other scheme-qualified paths).
package com.intellij.openapi.paths;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public final class GlobalPathReferenceProvider {
  /** A URL with a scheme the browser opens, or mail and telephone links. */
  private static final Pattern WEB_URL = Pattern.compile("^(?:(?:https?|ftp|file)://\\S+|mailto:\\S+@\\S+|tel:[+\\d][\\d\\-() ]*)$", Pattern.CASE_INSENSITIVE);

  private GlobalPathReferenceProvider() {
  }

  public static boolean isWebReferenceUrl(@NotNull String url) { return WEB_URL.matcher(url).matches(); }
}
