package com.jetbrains.php.phar;

import com.intellij.openapi.vfs.impl.ArchiveHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Common part of the phar handlers: the archive file is read through its whole-file compression, and each handler finds
 * an entry's bytes in the decompressed stream.
 */
abstract class PharHandlerBase extends ArchiveHandler {
  protected final @NotNull PharCompression myCompression;

  PharHandlerBase(@NotNull String path, @NotNull PharCompression compression) {
    super(path);
    myCompression = compression;
  }

  @Override
  public byte @NotNull [] contentsToByteArray(@NotNull String relativePath) throws IOException {
    try (InputStream stream = myCompression.wrapStream(new FileInputStream(getFile()))) {
      return readContentsFromStream(normalizeEntryName(relativePath), stream);
    }
  }

  /**
   * @param inputStream the decompressed archive from its first byte
   */
  protected abstract byte @NotNull [] readContentsFromStream(@NotNull String normalizedPath, @NotNull InputStream inputStream) throws IOException;
}
