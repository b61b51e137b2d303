// Stand-in for the IDE platform's VfsUtilCore: helpers over virtual files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public class VfsUtilCore {
  /** The topmost ancestor of the file (the file itself if it has no parent). */
  public static @NotNull VirtualFile getRootFile(@NotNull VirtualFile file) {
    VirtualFile current = file;
    for (VirtualFile parent = current.getParent(); parent != null; parent = parent.getParent()) current = parent;
    return current;
  }

  /** The path part of a URL ("file:///a/b" gives "/a/b"); empty for null. */
  public static @org.jetbrains.annotations.NotNull String urlToPath(@org.jetbrains.annotations.Nullable String url) {
    if (url == null) return "";
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  /** Whether ancestor is a folder above file (or file itself, unless strict). */
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    VirtualFile current = strict ? file.getParent() : file;
    while (current != null) {
      if (current.equals(ancestor)) return true;
      current = current.getParent();
    }
    return false;
  }

  /** The path of file below ancestor with the given separator, or null when it is not below it. */
  /** The path of the file under the ancestor with '/' separators, or null when it is not under it. */
  public static @org.jetbrains.annotations.Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  public static @org.jetbrains.annotations.Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder result = new StringBuilder();
    for (VirtualFile current = file; current != null && !current.equals(ancestor); current = current.getParent()) {
      if (result.length() > 0) result.insert(0, separator);
      result.insert(0, current.getName());
    }
    return result.toString();
  }

  public static @NotNull String loadText(@NotNull VirtualFile file) throws java.io.IOException { return new String(file.contentsToByteArray(), file.getCharset()); }

  public static boolean pathEqualsTo(@NotNull VirtualFile file, @NotNull String path) {
    return com.intellij.openapi.util.io.FileUtil.pathsEqual(file.getPath(), path);
  }

  /** Walks the folder tree under the file, depth first, as the visitor directs. */
  public static <T> VirtualFileVisitor.Result visitChildrenRecursively(@NotNull VirtualFile file, @NotNull VirtualFileVisitor<T> visitor) {
    boolean pushed = false;
    try {
      boolean visited = visitor.isSkipRoot() && visitor.getLevel() == 0 && !pushed;
      VirtualFileVisitor.Result result = visited ? VirtualFileVisitor.CONTINUE : visitor.visitFileEx(file);
      if (result.skipChildren) return result;
      if (file.isDirectory() && visitor.allowVisitChildren(file)) {
        visitor.enter();
        pushed = true;
        Iterable<VirtualFile> children = visitor.getChildrenIterable(file);
        if (children == null) children = java.util.Arrays.asList(file.getChildren());
        for (VirtualFile child : children) {
          VirtualFileVisitor.Result childResult = visitChildrenRecursively(child, visitor);
          if (childResult.skipToParent != null && !childResult.skipToParent.equals(child)) {
            if (childResult.skipToParent.equals(file)) break;
            return childResult;
          }
        }
      }
      return VirtualFileVisitor.CONTINUE;
    }
    finally {
      if (pushed) visitor.leave();
      if (!(visitor.isSkipRoot() && visitor.getLevel() == 0)) visitor.afterChildrenVisited(file);
    }
  }

  /** True if the file is one of the roots or lies under one. */
  public static boolean isUnder(@NotNull VirtualFile file, @org.jetbrains.annotations.Nullable java.util.Set<? extends VirtualFile> roots) {
    if (roots == null || roots.isEmpty()) return false;
    for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
      if (roots.contains(parent)) return true;
    }
    return false;
  }

  /** The nearest folder above the file (or the file itself) with the given name. */
  public static @org.jetbrains.annotations.Nullable VirtualFile findContainingDirectory(@NotNull VirtualFile file, @NotNull CharSequence name) {
    for (VirtualFile parent = file.isDirectory() ? file : file.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getName().contentEquals(name)) return parent;
    }
    return null;
  }

  public static boolean processFilesRecursively(@NotNull VirtualFile root, @NotNull com.intellij.util.Processor<? super VirtualFile> processor) {
    if (!processor.process(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  public static @NotNull String pathToUrl(@NotNull String path) { return "file://" + path; }

  /** Whether the path is the ancestor path or lies under it ('/'-separated paths). */
  public static boolean isEqualOrAncestor(@NotNull String ancestorPath, @NotNull String filePath) {
    String ancestor = ancestorPath.endsWith("/") ? ancestorPath.substring(0, ancestorPath.length() - 1) : ancestorPath;
    return filePath.equals(ancestor) || filePath.startsWith(ancestor + "/") || ancestor.isEmpty();
  }

  public static VirtualFile @NotNull [] toVirtualFileArray(@NotNull java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static @NotNull VirtualFile copyFile(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile toDir) throws java.io.IOException {
    return copyFile(requestor, file, toDir, file.getName());
  }

  public static @NotNull VirtualFile copyFile(Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile toDir, @NotNull String newName)
    throws java.io.IOException {
    VirtualFile copy = toDir.findOrCreateChildData(requestor, newName);
    copy.setBinaryContent(file.contentsToByteArray());
    return copy;
  }

  public static @NotNull java.io.File virtualToIoFile(@NotNull VirtualFile file) {
    return new java.io.File(file.getPath().replace('/', java.io.File.separatorChar));
  }

  /**
   * A plain HashSet in this stub. The platform returns a compact set built for many files, with
   * the same Set behavior.
   */
  public static @NotNull java.util.Set<VirtualFile> createCompactVirtualFileSet() { return new java.util.HashSet<>(); }

  public static @org.jetbrains.annotations.Nullable java.net.URL convertToURL(@NotNull String vfsUrl) {
    try {
      return new java.net.URL(vfsUrl.startsWith("file://") && !vfsUrl.startsWith("file:///") ? "file:" + vfsUrl.substring("file://".length()) : vfsUrl);
    }
    catch (java.net.MalformedURLException e) {
      return null;
    }
  }
}
