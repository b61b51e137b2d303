// Stand-in for the IDE platform's FileUtilRt.
package com.intellij.openapi.util.io;

import java.io.File;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.io.IOException;

public final class FileUtilRt {
  private FileUtilRt() { }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    file.deleteOnExit();
    return file;
  }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    int dot = name.lastIndexOf('.');
    return dot > slash ? name.substring(0, dot) : name;
  }

  public static @NotNull String getExtension(@NotNull String fileName) {
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    int dot = fileName.lastIndexOf('.');
    return dot > slash ? fileName.substring(dot + 1) : "";
  }

  /** The extension, or defaultValue when the name has none. */
  public static @Nullable String getExtension(@NotNull String fileName, @Nullable String defaultValue) {
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    int dot = fileName.lastIndexOf('.');
    return dot > slash ? fileName.substring(dot + 1) : defaultValue;
  }

  public static @NotNull File createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws IOException {
    return java.nio.file.Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) { return path.replace('\\', '/'); }

  public static @NotNull String toSystemDependentName(@NotNull String path, char separatorChar) {
    return path.replace('/', separatorChar).replace('\\', separatorChar);
  }

  /** The path of the file relative to the base folder, with the given separator; null when it is not under it. */
  public static @Nullable String getRelativePath(@NotNull String basePath, @NotNull String filePath, char separator) {
    String base = toSystemIndependentName(basePath);
    String file = toSystemIndependentName(filePath);
    if (!base.endsWith("/")) base += "/";
    if (file.equals(base.substring(0, base.length() - 1))) return ".";
    // A file outside base gives null in this stub; the platform answers with '..' steps instead.
    if (!file.startsWith(base)) return null;
    return file.substring(base.length()).replace('/', separator);
  }

  public static boolean extensionEquals(@NotNull String filePath, @NotNull String extension) {
    return getExtension(filePath).equalsIgnoreCase(extension);
  }
}
