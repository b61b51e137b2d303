// Stand-in for the IDE platform's ResourceUtil: reads resources from the class path.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ResourceUtil {
  private ResourceUtil() { }

  public static @Nullable URL getResource(@NotNull ClassLoader loader, @NotNull String basePath, @NotNull String fileName) {
    String path = basePath.isEmpty() ? fileName : basePath.endsWith("/") ? basePath + fileName : basePath + "/" + fileName;
    return loader.getResource(path.startsWith("/") ? path.substring(1) : path);
  }

  public static @Nullable URL getResource(@NotNull Class<?> loaderClass, @NotNull String basePath, @NotNull String fileName) {
    return getResource(loaderClass.getClassLoader(), basePath, fileName);
  }

  public static byte @Nullable [] getResourceAsBytes(@NotNull String path, @NotNull ClassLoader loader) throws IOException {
    try (InputStream stream = loader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path)) {
      return stream == null ? null : stream.readAllBytes();
    }
  }

  public static @NotNull String loadText(@NotNull InputStream in) throws IOException {
    try (in) {
      return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
  }
}
