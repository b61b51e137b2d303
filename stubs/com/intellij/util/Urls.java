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

  /** A URL kept as the given text (it cannot be parsed). */
  public static @NotNull Url newUnparsable(@NotNull String url) { return new TextUrl(url); }

  /** The URL of text in the IDE's own form (scheme:path, with or without //); kept as text when it does not parse. */
  public static @NotNull Url newFromIdea(@NotNull String url) {
    Url parsed = parseEncoded(url);
    return parsed == null ? new TextUrl(url) : parsed;
  }

  /** The URL scheme:path. */
  public static @NotNull Url newUri(@NotNull String scheme, @NotNull String path) {
    try {
      return new UriUrl(new URI(scheme, null, path.startsWith("/") ? path : "/" + path, null));
    }
    catch (URISyntaxException e) {
      return new TextUrl(scheme + ":" + path);
    }
  }

  private record TextUrl(String text) implements Url {
    @Override public @NotNull String getPath() { return text; }
    @Override public @Nullable String getScheme() { return null; }
    @Override public @Nullable String getAuthority() { return null; }
    @Override public @Nullable String getParameters() { return null; }
    @Override public boolean isInLocalFileSystem() { return false; }
    @Override public @NotNull String toExternalForm() { return text; }
    @Override public String toString() { return text; }
  }

  private record UriUrl(URI uri) implements Url {
    @Override public @NotNull String getPath() { return uri.getRawPath() == null ? "" : uri.getRawPath(); }
    @Override public @Nullable String getScheme() { return uri.getScheme(); }
    @Override public @Nullable String getAuthority() { return uri.getRawAuthority(); }
    @Override public @Nullable String getParameters() { return uri.getRawQuery() == null ? null : "?" + uri.getRawQuery(); }
    @Override public boolean isInLocalFileSystem() { return "file".equals(uri.getScheme()); }
    @Override public @NotNull String toExternalForm() { return uri.toString(); }
    @Override public @NotNull Url trimParameters() {
      if (uri.getRawQuery() == null && uri.getRawFragment() == null) return this;
      String text = uri.toString();
      int end = text.indexOf(uri.getRawQuery() != null ? '?' : '#');
      return Urls.newFromIdea(text.substring(0, end));
    }
    @Override public @NotNull String toDecodedForm() {
      return uri.getScheme() + ":" + (uri.getRawAuthority() != null || "file".equals(uri.getScheme()) ? "//" + (uri.getAuthority() == null ? "" : uri.getAuthority()) : "")
             + (uri.getPath() == null ? uri.getSchemeSpecificPart() : uri.getPath()) + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
    }
    @Override public String toString() { return toExternalForm(); }
  }
}
