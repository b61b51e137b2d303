// Stand-in for the IDE platform's Urls: parses URLs.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URI;
import java.net.URISyntaxException;

public final class Urls {
  private Urls() { }

  /** The URL of already encoded text, or null when it is not a URL with a scheme. */
  public static @Nullable Url parseEncoded(@NotNull String url) {
    try {
      URI uri = new URI(url);
      if (uri.getScheme() == null) return null;
      return new UriUrl(uri);
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  private record UriUrl(URI uri) implements Url {
    @Override public @NotNull String getPath() { return uri.getRawPath() == null ? "" : uri.getRawPath(); }
    @Override public @Nullable String getScheme() { return uri.getScheme(); }
    @Override public @Nullable String getAuthority() { return uri.getRawAuthority(); }
    @Override public @Nullable String getParameters() { return uri.getRawQuery() == null ? null : "?" + uri.getRawQuery(); }
    @Override public boolean isInLocalFileSystem() { return "file".equals(uri.getScheme()); }
    @Override public @NotNull String toExternalForm() { return uri.toString(); }
    @Override public String toString() { return toExternalForm(); }
  }
}
