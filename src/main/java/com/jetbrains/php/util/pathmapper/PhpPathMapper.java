/*
 * Defines the contract for translating between local IDE paths and remote (server) paths. Static
 * factories pick the strategy: a project gives the canonicalizing local mapper, a server or a
 * mapping list gives the remote mapper, the default is the identity mapper, and no argument gives
 * the shared null mapper. Static helpers split paths into segments and join them again; urlToPath
 * chains the two to normalize a path.
 */
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpPathMapper {

  public static PhpPathMapper create(@NotNull Project project) {
    return new PhpLocalPathMapper(project);
  }

  public static PhpPathMapper createDefaultMapper() {
    return new PhpIdenticalPathMapper();
  }

  public static PhpPathMapper create(@NotNull PhpServer server) {
    return new PhpRemotePathMapper(server);
  }

  public static PhpPathMapper create(@NotNull List<PathMappingSettings.PathMapping> mapping) {
    return new PhpRemotePathMapper(mapping);
  }

  public static PhpPathMapper create() {
    return PhpEmptyPathMapper.EMPTY_PATH_MAPPER;
  }

  public abstract @Nullable String getRemoteFilePath(@NotNull String localFileUrl);

  /**
   * Passes the file's URL, protocol included, so implementations must strip the prefix themselves.
   */
  public final @Nullable String getRemoteFilePath(@NotNull VirtualFile localFile) {
    return getRemoteFilePath(localFile.getUrl());
  }

  public abstract @Nullable String getLocalPath(@NotNull String remoteFileUrlOrPath);

  public abstract @Nullable VirtualFile getLocalFile(@NotNull String remoteFileUrlOrPath);

  public static @NotNull String createFilePath(final String @NotNull [] localSegmentedPath) {
    return createFilePath(localSegmentedPath, localSegmentedPath.length);
  }

  /**
   * Joins the first length segments. ["var","www","a.php"] gives "/var/www/a.php". When the first
   * segment is Windows-absolute, backslashes are used with no leading separator. A length of zero
   * or less yields "/".
   */
  public static @NotNull String createFilePath(final String @NotNull [] localSegmentedPath, int length) {
    if (length > 0) {
      boolean isWindows = FileUtil.isWindowsAbsolutePath(localSegmentedPath[0]);
      String separator = isWindows ? "\\" : "/";

      String corePath = StringUtil.join(localSegmentedPath, 0, length, separator);

      return isWindows ? corePath : separator + corePath;
    }

    //it is empty array case
    return "/";
  }

  /**
   * Splits on both slash kinds and drops empty pieces, so "/var//www\\a.php" gives
   * ["var","www","a.php"].
   */
  public static String @NotNull [] getPath(@NotNull String originalPath) {
    List<String> paths = new ArrayList<>();
    StringTokenizer st = new StringTokenizer(originalPath, "/\\");
    while (st.hasMoreTokens()) {
      String segment = st.nextToken();
      if (segment.length() > 0) {
        paths.add(segment);
      }
    }
    return ArrayUtilRt.toStringArray(paths);
  }

  public static String @NotNull [] intersectFromEnd(@NotNull String path1, @NotNull String path2, boolean caseSensitive) {
    // Both paths are split into segments first, so separator style and doubled separators do not
    // affect the comparison.
    return PhpStringUtil.intersectFromEnd(PhpPathMapper.getPath(path1), PhpPathMapper.getPath(path2), caseSensitive);
  }

  public static @NotNull String urlToPath(@NotNull String fileUriOrPath) {
    String path = VirtualFileManager.extractPath(fileUriOrPath);
    return PhpPathMapper.createFilePath(PhpPathMapper.getPath(path));
  }
}
