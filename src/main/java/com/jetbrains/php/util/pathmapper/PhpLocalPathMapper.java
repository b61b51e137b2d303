/*
 * Maps a project's local files to their canonical paths, where File.getCanonicalPath resolves
 * symlinks on disk, and maps such paths back again. Both directions share one map from local path
 * to canonical path. getRemoteFilePath fills the map on demand. getLocalPath first scans the map's
 * values, then searches the project's file name index for files whose canonical path matches. Both
 * methods are synchronized because they read and write the same HashMap.
 */
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PathUtil;
import com.jetbrains.php.phar.PharFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLocalPathMapper extends PhpPathMapper {
  private final static Logger LOG = Logger.getInstance(PhpLocalPathMapper.class);
  /**
   * Caps the candidate scan: the post-increment check stops only once count has passed 100, so up
   * to 101 candidates are examined.
   */
  private static final int MAX_RESOLVE_ATTEMPTS = 100;

  private final Project myProject;
  /**
   * Reverse lookups scan the values linearly, so cost grows with every path seen, including failed
   * ones stored as identity pairs.
   */
  private final Map<String, String>/*<localUrlOrPath, canonicalPath>*/ myCache = new HashMap<>();

  public PhpLocalPathMapper(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public synchronized @NotNull String getRemoteFilePath(@NotNull String localFileUrl) {
    String localFilePath = VirtualFileManager.extractPath(localFileUrl);

    final String remoteFilePath = myCache.get(localFilePath);
    if (remoteFilePath != null) {
      return remoteFilePath;
    }

    try {
      File file = new File(localFilePath);
      String canonicalPath = file.getCanonicalPath();
      myCache.put(localFilePath, canonicalPath);
      return canonicalPath;
    }
    catch (IOException e) {
      LOG.warn(e);
    }

    // On an IOException the path maps to itself and is cached, so the failing canonicalization is
    // not retried.
    myCache.put(localFilePath, localFilePath);
    return localFilePath;
  }

  @Override
  public synchronized @NotNull String getLocalPath(@NotNull String remoteFileUrlOrPath) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Cache size: " + myCache.size());
    }

    String remoteFilePath = VirtualFileManager.extractPath(remoteFileUrlOrPath);
    String remoteCanonicalFilePath = FileUtil.toCanonicalPath(remoteFilePath);
    // Case-insensitive match against cached canonical paths; if several keys map to the same
    // value, HashMap order decides which one is returned.
    for (Map.Entry<String, String> entry : myCache.entrySet()) {
      if (remoteCanonicalFilePath.equalsIgnoreCase(entry.getValue())) {
        return entry.getKey();
      }
    }

    String fileName = PathUtil.getFileName(remoteFilePath);
    // A path with no file name part skips the index search and falls through to the identity
    // mapping.
    if (fileName.length() > 0) {
      // Index queries need read access, hence ReadAction; allScope also covers library files, not
      // only project content.
      Collection<VirtualFile> candidates = ReadAction.compute(() -> FilenameIndex
        .getVirtualFilesByName(fileName, GlobalSearchScope.allScope(myProject)));

      int count = 0;
      for (VirtualFile candidate : candidates) {
        if (count++ > MAX_RESOLVE_ATTEMPTS) {
          break;
        }

        try {
          String candidateFilePath = candidate.getPath();
          String canonicalPath = new File(candidateFilePath).getCanonicalPath();
          // A candidate matches when its symlink-resolved path, normalized, equals the requested
          // remote path.
          if (remoteCanonicalFilePath.equalsIgnoreCase(FileUtil.toCanonicalPath(canonicalPath))) {
            String candidateCanonicalFilePath = FileUtil.toCanonicalPath(candidateFilePath);
            // Cached in the forward direction too, so the next reverse lookup for this path
            // returns from the scan above.
            myCache.put(candidateCanonicalFilePath, remoteCanonicalFilePath);
            return candidateCanonicalFilePath;
          }
        }
        catch (IOException e) {
          LOG.warn(e);
        }
      }
    }

    // Unresolved paths map to themselves and are cached, so a repeat call with the same normalized
    // path stops at the scan.
    myCache.put(remoteFilePath, remoteFilePath);
    return remoteFilePath;
  }

  @Override
  public @Nullable VirtualFile getLocalFile(@NotNull String remoteFileUrlOrPath) {
    // getLocalPath here never returns null, so no emptiness check is needed before the lookups.
    String localPath = getLocalPath(remoteFileUrlOrPath);

    VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(localPath);
    if (localFile == null) {
      return PharFileSystem.getInstance().findFileByPath(localPath);
    }

    return localFile;
  }
}
