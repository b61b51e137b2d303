package com.jetbrains.php.phar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Reads phar archives stored as zip.
 */
class ZipHandler extends PharHandlerBase {
  ZipHandler(@NotNull String path) {
    super(path, PharCompression.NONE);
  }

  @Override
  protected @NotNull Map<String, EntryInfo> createEntriesMap() throws IOException {
    Map<String, EntryInfo> map = new HashMap<>();
    processEntry(map, "", null);
    try (ZipFile zip = new ZipFile(getFile())) {
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = entries.nextElement();
        long size = entry.getSize();
        long time = entry.getTime();
        processEntry(map, entry.getName(), entry.isDirectory() ? null : (parent, shortName) -> new EntryInfo(shortName, false, size, time, parent));
      }
    }
    return map;
  }

  @Override
  public byte @NotNull [] contentsToByteArray(@NotNull String relativePath) throws IOException {
    try (ZipFile zip = new ZipFile(getFile())) {
      ZipEntry entry = zip.getEntry(normalizeEntryName(relativePath));
      if (entry == null || entry.isDirectory()) return ArrayUtil.EMPTY_BYTE_ARRAY;
      try (InputStream stream = zip.getInputStream(entry)) {
        return stream.readAllBytes();
      }
    }
  }

  @Override
  protected byte @NotNull [] readContentsFromStream(@NotNull String normalizedPath, @NotNull InputStream inputStream) throws IOException {
    return contentsToByteArray(normalizedPath);
  }
}
