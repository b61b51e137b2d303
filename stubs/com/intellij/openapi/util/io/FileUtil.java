// Stand-in for the IDE platform's FileUtil: file and path helpers over java.io/java.nio.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
  private FileUtil() { }

  /** Forward slashes only, and no repeated slashes. */
  public static @Nullable String normalize(@Nullable String path) {
    if (path == null) return null;
    String result = path.replace('\\', '/');
    while (result.contains("//")) result = result.replace("//", "/");
    return result;
  }

  /** Reads exactly length bytes, failing if the stream ends first. */
  public static byte @NotNull [] loadBytes(@NotNull InputStream stream, int length) throws IOException {
    byte[] bytes = stream.readNBytes(length);
    if (bytes.length != length) throw new IOException("Stream ended after " + bytes.length + " of " + length + " bytes");
    return bytes;
  }

  public static @NotNull String toSystemIndependentName(@NotNull String path) { return path.replace('\\', '/'); }

  public static @NotNull String toSystemDependentName(@NotNull String path) { return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar); }

  /** Whether the paths name the same place once normalized (".." and "." resolved, same separators). */
  public static boolean pathsEqual(@Nullable String path1, @Nullable String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    // Compares with exact case in this stub; the platform ignores case where the file system is
    // case-insensitive.
    return toCanonicalPath(path1).equals(toCanonicalPath(path2));
  }

  /** The path with forward slashes, "." and ".." parts resolved and no trailing slash. */
  public static @NotNull String toCanonicalPath(@NotNull String path) {
    String p = toSystemIndependentName(path);
    boolean absolute = p.startsWith("/");
    java.util.Deque<String> parts = new java.util.ArrayDeque<>();
    for (String part : p.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
      else if (!part.equals("..") || !absolute) parts.addLast(part);
    }
    String joined = String.join("/", parts);
    return absolute ? "/" + joined : joined;
  }

  public static boolean isAbsolute(@NotNull String path) { return new java.io.File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\"); }

  /** The path made canonical with the given separator (for paths of another machine). */
  public static @NotNull String toCanonicalPath(@NotNull String path, char separatorChar) {
    String canonical = toCanonicalPath(path.replace(separatorChar, '/'));
    return separatorChar == '/' ? canonical : canonical.replace('/', separatorChar);
  }

  public static boolean isAncestor(@NotNull java.io.File ancestor, @NotNull java.io.File file, boolean strict) {
    return isAncestor(ancestor.getAbsolutePath(), file.getAbsolutePath(), strict);
  }

  /** Whether ancestor is a folder above path (or path itself, unless strict). */
  public static boolean isAncestor(@NotNull String ancestor, @NotNull String path, boolean strict) {
    String a = toCanonicalPath(ancestor);
    String p = toCanonicalPath(path);
    // Case always matters here; the platform's ancestor check follows the file system's case
    // sensitivity.
    if (p.equals(a)) return !strict;
    return p.startsWith(a.endsWith("/") ? a : a + "/");
  }

  /** The path of file relative to base, with the given separator; null when it cannot be expressed. */
  /** The path of the file relative to the base directory, with the system's separators; null when there is none. */
  public static @Nullable String getRelativePath(@NotNull java.io.File base, @NotNull java.io.File file) {
    return getRelativePath(base.getPath(), file.getPath(), java.io.File.separatorChar);
  }

  public static @Nullable String getRelativePath(@NotNull String basePath, @NotNull String filePath, char separator) {
    String base = toCanonicalPath(basePath);
    String file = toCanonicalPath(filePath);
    if (file.equals(base)) return ".";
    String[] b = base.isEmpty() ? new String[0] : base.split("/");
    String[] f = file.split("/");
    int common = 0;
    while (common < b.length && common < f.length && b[common].equals(f[common])) common++;
    if (common == 0 && base.startsWith("/") != file.startsWith("/")) return null;
    StringBuilder result = new StringBuilder();
    for (int i = common; i < b.length; i++) result.append("..").append(separator);
    for (int i = common; i < f.length; i++) result.append(f[i]).append(i + 1 < f.length ? String.valueOf(separator) : "");
    String relative = result.toString();
    return relative.endsWith(String.valueOf(separator)) ? relative.substring(0, relative.length() - 1) : relative;
  }

  public static @NotNull java.io.File createTempDirectory(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
    java.io.File directory = createTempDirectory(prefix, suffix);
    if (deleteOnExit) directory.deleteOnExit();
    return directory;
  }

  public static @NotNull java.io.File createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws IOException {
    // The suffix is joined to the prefix ahead of the random part, and nothing marks deletion on
    // exit; the platform puts the suffix last and deletes the folder on exit by default.
    return java.nio.file.Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
  }

  public static void writeToFile(@NotNull java.io.File file, @NotNull String text) throws IOException {
    if (file.getParentFile() != null) file.getParentFile().mkdirs();
    java.nio.file.Files.writeString(file.toPath(), text);
  }

  /** Deletes the file or folder with all it holds; true when nothing is left. */
  public static boolean delete(@NotNull java.io.File file) {
    java.io.File[] children = file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
    if (children != null) for (java.io.File child : children) delete(child);
    return file.delete() || !file.exists();
  }

  public static @NotNull String getTempDirectory() { return System.getProperty("java.io.tmpdir"); }

  public static @NotNull String loadFile(@NotNull java.io.File file) throws IOException { return java.nio.file.Files.readString(file.toPath()); }

  /** Copies the folder [from] with everything in it to [to]; a linked [from] gives the contents of the folder it links to. */
  public static void copyDir(@NotNull java.io.File from, @NotNull java.io.File to) throws java.io.IOException {
    java.nio.file.Path source = from.toPath().toRealPath();
    java.nio.file.Path target = to.toPath();
    try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(source)) {
      for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)walk::iterator) {
        java.nio.file.Path destination = target.resolve(source.relativize(path).toString());
        if (java.nio.file.Files.isDirectory(path)) java.nio.file.Files.createDirectories(destination);
        else java.nio.file.Files.copy(path, destination, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Compares two paths (case-insensitively where the file system is). */
  public static int comparePaths(@Nullable String path1, @Nullable String path2) {
    if (path1 == null) return path2 == null ? 0 : -1;
    if (path2 == null) return 1;
    String p1 = toSystemIndependentName(path1);
    String p2 = toSystemIndependentName(path2);
    return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive ? p1.compareTo(p2) : p1.compareToIgnoreCase(p2);
  }

  public static boolean exists(@Nullable String path) { return path != null && new java.io.File(path).exists(); }

  public static @NotNull String join(@NotNull String @NotNull ... parts) { return String.join(java.io.File.separator, parts); }

  public static boolean isWindowsAbsolutePath(@NotNull String path) {
    return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
  }

  /** The first of name.ext, name1.ext, name2.ext... that does not exist in the folder. */
  public static @NotNull java.io.File findSequentNonexistentFile(@NotNull java.io.File parentFolder, @NotNull String filePrefix, @NotNull String extension) {
    String ext = extension.isEmpty() ? "" : "." + extension;
    java.io.File candidate = new java.io.File(parentFolder, filePrefix + ext);
    for (int i = 1; candidate.exists(); i++) candidate = new java.io.File(parentFolder, filePrefix + i + ext);
    return candidate;
  }

  public static @NotNull String loadTextAndClose(@NotNull java.io.Reader reader) throws IOException {
    try (reader) {
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[8192];
      int n;
      while ((n = reader.read(buffer)) > 0) text.append(buffer, 0, n);
      return text.toString();
    }
  }

  public static boolean namesEqual(@Nullable String name1, @Nullable String name2) {
    if (name1 == null || name2 == null) return name1 == name2;
    return com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive ? name1.equals(name2) : name1.equalsIgnoreCase(name2);
  }

  /** Replaces the characters that are not allowed in file names with '_'. */
  public static @NotNull String sanitizeFileName(@NotNull String name) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      result.append(c < 32 || "/\\:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
    }
    return result.toString();
  }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) { return FileUtilRt.getNameWithoutExtension(name); }

  public static @NotNull String getExtension(@NotNull String fileName) { return FileUtilRt.getExtension(fileName); }

  /** The parts of the path between its separators (either kind). */
  public static @NotNull java.util.List<String> splitPath(@NotNull String path) {
    java.util.List<String> parts = new java.util.ArrayList<>();
    for (String part : path.split("[/\\\\]")) {
      if (!part.isEmpty()) parts.add(part);
    }
    return parts;
  }

  /** Absolute on Unix ("/a") or Windows ("C:\\a", "\\\\server") alike. */
  public static boolean isAbsolutePlatformIndependent(@NotNull String path) {
    return path.startsWith("/") || path.startsWith("\\\\") || isWindowsAbsolutePath(path);
  }

  /** Whether the path starts with the prefix path (as whole path parts). */
  public static boolean startsWith(@NotNull String path, @NotNull String prefix) {
    String p = toSystemIndependentName(path);
    String s = toSystemIndependentName(prefix);
    if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
    if (!(com.intellij.openapi.util.SystemInfo.isFileSystemCaseSensitive ? p.startsWith(s) : p.toLowerCase(java.util.Locale.ROOT).startsWith(s.toLowerCase(java.util.Locale.ROOT)))) return false;
    return p.length() == s.length() || p.charAt(s.length()) == '/' || s.isEmpty();
  }

  public static void copyFileOrDir(@NotNull java.io.File from, @NotNull java.io.File to) throws IOException {
    if (from.isDirectory()) {
      copyDir(from, to);
    }
    else {
      if (to.getParentFile() != null) to.getParentFile().mkdirs();
      java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
