// Stand-in for the web deployment plug-in's DeploymentPathUtils: joining and cutting deployment paths.
package com.jetbrains.plugins.webDeployment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeploymentPathUtils {
  private DeploymentPathUtils() { }

  /** The local file or folder at that path as a Commons VFS file. */
  public static @NotNull org.apache.commons.vfs2.FileObject getLocalFile(@NotNull String path) throws org.apache.commons.vfs2.FileSystemException {
    return org.apache.commons.vfs2.VFS.getManager().toFileObject(new java.io.File(path));
  }

  /** Drops what is cached of the server file and its parents. */
  public static void refreshRemoteFile(@NotNull org.apache.commons.vfs2.FileObject file, @NotNull ExecutionContext context)
    throws org.apache.commons.vfs2.FileSystemException {
    for (org.apache.commons.vfs2.FileObject f = file; f != null; f = f.getParent()) f.refresh();
  }

  /** The two paths joined with exactly one separator between them. */
  public static @NotNull String join(@NotNull String first, @NotNull String second, char separator) {
    if (first.isEmpty()) return second;
    if (second.isEmpty()) return first;
    boolean firstEnds = first.endsWith("/") || first.endsWith("\\");
    boolean secondStarts = second.startsWith("/") || second.startsWith("\\");
    if (firstEnds && secondStarts) return first + second.substring(1);
    if (firstEnds || secondStarts) return first + second;
    return first + separator + second;
  }

  /**
   * The part of the path under the root (without a leading separator), "" for the root itself, or null when the path is not
   * under it; separators '/' and '\\' count the same, and the comparison ignores case when asked.
   */
  public static @Nullable String getPathRemainder(@NotNull String root, @NotNull String path, boolean ignoreCase) {
    String r = root.replace('\\', '/');
    String p = path.replace('\\', '/');
    while (r.endsWith("/") && r.length() > 1) r = r.substring(0, r.length() - 1);
    if (!p.regionMatches(ignoreCase, 0, r, 0, r.length())) return null;
    String rest = p.substring(r.length());
    if (rest.isEmpty()) return "";
    if (!rest.startsWith("/") && !r.endsWith("/")) return null;
    return rest.startsWith("/") ? rest.substring(1) : rest;
  }
}
