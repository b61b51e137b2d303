/*
 * Indexes a tar-based phar by walking every tar entry once through the configured decompression.
 * For each file entry it records the size, modification time and data offset. A later read of one
 * file skips straight to that offset in a new stream and loads exactly that many bytes.
 */
package com.jetbrains.php.phar;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.ArrayUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;

class TarHandler extends PharHandlerBase {

  private static final class TarEntryInfo extends EntryInfo {
    /**
     * Number of bytes the tar reader had consumed once this entry's header was read, which is
     * where the entry's data starts in the decompressed tar stream.
     */
    private final long offset;

    private TarEntryInfo(EntryInfo parent, CharSequence shortName, long length, long timestamp, long offset) {
      super(shortName, false, length, timestamp, parent);
      this.offset = offset;
    }
  }

  TarHandler(@NotNull String path, @NotNull PharCompression compression) {
    super(path, compression);
  }

  @Override
  protected @NotNull Map<String, EntryInfo> createEntriesMap() throws IOException {
    Map<String, EntryInfo> map = new HashMap<>();
    try (TarArchiveInputStream inputStream = new TarArchiveInputStream(myCompression.wrapStream(new FileInputStream(getFile())))) {
      for (TarArchiveEntry entry; (entry = inputStream.getNextTarEntry()) != null; ) {
        final long size = entry.getSize();
        final long modTime = entry.getModTime().getTime();
        // Read after getNextTarEntry, so the header is already counted: for a first entry with a
        // single 512-byte header this is 512.
        final long offset = inputStream.getBytesRead();
        // Directories get a null factory, so no TarEntryInfo with an offset is built for them.
        processEntry(map, entry.getName(), entry.isDirectory() ? null :
                                           (entryInfo, shortName) -> new TarEntryInfo(entryInfo, shortName, size, modTime, offset));
      }
    }
    return map;
  }

  @Override
  protected byte @NotNull [] readContentsFromStream(@NotNull String normalizedPath, @NotNull InputStream inputStream) throws IOException {
    final EntryInfo info = getEntryInfo(normalizedPath);
    if (info instanceof TarEntryInfo) {
      try (BufferedInputStream stream = new BufferedInputStream(inputStream)) {
        // If the skip reports fewer bytes than the offset, control falls through to the empty
        // result. Closing the buffered wrapper also closes the stream the caller passed in.
        if (stream.skip(((TarEntryInfo)info).offset) == ((TarEntryInfo)info).offset) {
          long fileSize = info.length;
          return FileUtil.loadBytes(stream, (int)fileSize);
        }
      }
    }
    return ArrayUtil.EMPTY_BYTE_ARRAY;
  }
}
