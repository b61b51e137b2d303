/*
 * Maps paths unchanged in both directions, so a remote path is taken to be the local one. Only
 * getLocalFile does real work: it looks the path up on the local file system, then on the phar
 * file system.
 */
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.phar.PharFileSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIdenticalPathMapper extends PhpPathMapper {

  @Override
  public @Nullable String getRemoteFilePath(@NotNull String localFileUrl) {
    return localFileUrl;
  }

  @Override
  public @Nullable String getLocalPath(@NotNull String remoteFileUrlOrPath) {
    return remoteFileUrlOrPath;
  }

  @Override
  public @Nullable VirtualFile getLocalFile(@NotNull String remoteFileUrlOrPath) {
    String localPath = getLocalPath(remoteFileUrlOrPath);
    // Empty input would give an empty path, so it returns null before any file system lookup.
    if (StringUtil.isEmpty(localPath)) {
      return null;
    }
    VirtualFile localFile = LocalFileSystem.getInstance().findFileByPath(localPath);
    if (localFile == null) {
      // Paths that are not on disk may point inside a phar archive, so the phar file system is
      // tried second.
      return PharFileSystem.getInstance().findFileByPath(localPath);
    }

    return localFile;
  }
}
