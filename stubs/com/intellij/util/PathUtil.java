// Stand-in for the IDE platform's PathUtil: file name and parent of a path, separators.
package com.intellij.util;

import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtil {
  private PathUtil() { }

  /** The part after the last separator ("run.php" for "/app/bin/run.php"). */
  public static @NotNull String getFileName(@NotNull String path) {
    String p = FileUtil.toSystemIndependentName(path);
    if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p.substring(p.lastIndexOf('/') + 1);
  }

  /** The part before the last separator ("/app/bin" for "/app/bin/run.php"); empty when there is none. */
  public static @NotNull String getParentPath(@NotNull String path) {
    String p = FileUtil.toSystemIndependentName(path);
    if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    int index = p.lastIndexOf('/');
    if (index < 0) return "";
    return index == 0 ? "/" : p.substring(0, index);
  }

  public static @NotNull String toSystemDependentName(@Nullable String path) { return path == null ? "" : FileUtil.toSystemDependentName(path); }

  public static @NotNull String toSystemIndependentName(@Nullable String path) { return path == null ? "" : FileUtil.toSystemIndependentName(path); }

  /** The local path of a URL or path: the scheme and any archive part ("!/...") are taken off. */
  public static @NotNull String getLocalPath(@NotNull String path) {
    String p = path;
    int scheme = p.indexOf("://");
    if (scheme >= 0) p = p.substring(scheme + 3);
    int archive = p.indexOf("!/");
    if (archive >= 0) p = p.substring(0, archive);
    return FileUtil.toSystemDependentName(p);
  }

  /** The name with the extension added (after a dot) unless the extension is empty. */
  public static @NotNull String makeFileName(@NotNull String name, @Nullable String extension) {
    return extension == null || extension.isEmpty() ? name : name + "." + extension;
  }

  public static @NotNull String getFileExtension(@NotNull String name) {
    int index = name.lastIndexOf('.');
    return index < 0 ? "" : name.substring(index + 1);
  }

  public static @NotNull String toPresentableUrl(@NotNull String url) {
    int i = url.indexOf("://");
    return FileUtil.toSystemDependentName(i >= 0 ? url.substring(i + 3) : url);
  }

  /** The jar (or class folder) the class was loaded from. */
  public static @NotNull String getJarPathForClass(@NotNull Class<?> aClass) {
    try {
      java.security.CodeSource source = aClass.getProtectionDomain().getCodeSource();
      if (source == null || source.getLocation() == null) return "";
      return new java.io.File(source.getLocation().toURI()).getPath();
    }
    catch (java.net.URISyntaxException e) {
      return "";
    }
  }

  /** Whether the name can name a file on common file systems. */
  public static boolean isValidFileName(@NotNull String fileName) {
    if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) return false;
    for (int i = 0; i < fileName.length(); i++) {
      char c = fileName.charAt(i);
      if (c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0) return false;
    }
    return true;
  }
}
