/*
 * Provides a null mapper: every lookup returns null, in either direction, so callers see every
 * path as unmapped.
 */
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class PhpEmptyPathMapper extends PhpPathMapper {

  /**
   * Shared instance that the no-argument PhpPathMapper.create() returns.
   */
  @NotNull
  public static final PhpEmptyPathMapper EMPTY_PATH_MAPPER = new PhpEmptyPathMapper();

  @Override
  public String getRemoteFilePath(@NotNull String localFileUrl) {
    return null;
  }

  @Override
  public String getLocalPath(@NotNull String remoteFileUrlOrPath) {
    return null;
  }

  @Override
  public VirtualFile getLocalFile(@NotNull String remoteFileUrlOrPath) {
    return null;
  }
}
