// Stand-in for the IDE platform's ArchiveHandler: the entry tree of one archive file, read once and kept.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public abstract class ArchiveHandler {
  public static final long DEFAULT_LENGTH = 0L;
  public static final long DEFAULT_TIMESTAMP = -1L;

  /** One entry of the archive; the root has the empty name and no parent. */
  public static class EntryInfo {
    public final EntryInfo parent;
    public final CharSequence shortName;
    public final boolean isDirectory;
    public final long length;
    public final long timestamp;

    public EntryInfo(@NotNull CharSequence shortName, boolean isDirectory, long length, long timestamp, @Nullable EntryInfo parent) {
      this.parent = parent;
      this.shortName = shortName;
      this.isDirectory = isDirectory;
      this.length = length;
      this.timestamp = timestamp;
    }
  }

  private final File myPath;
  private volatile Map<String, EntryInfo> myEntries;

  protected ArchiveHandler(@NotNull String path) { myPath = new File(path); }

  public @NotNull File getFile() { return myPath; }

  /** Reads the archive's entries, keyed by their path inside the archive ("" is the root). */
  protected abstract @NotNull Map<String, EntryInfo> createEntriesMap() throws IOException;

  public abstract byte @NotNull [] contentsToByteArray(@NotNull String relativePath) throws IOException;

  public @NotNull InputStream getInputStream(@NotNull String relativePath) throws IOException {
    return new ByteArrayInputStream(contentsToByteArray(relativePath));
  }

  protected @NotNull Map<String, EntryInfo> getEntriesMap() {
    Map<String, EntryInfo> entries = myEntries;
    if (entries == null) {
      synchronized (this) {
        if (myEntries == null) {
          try {
            myEntries = Collections.unmodifiableMap(createEntriesMap());
          }
          catch (IOException e) {
            Logger.getInstance(ArchiveHandler.class).warn("Cannot read archive " + myPath + ": " + e.getMessage());
            myEntries = Map.of(); // no root entry: the file is not a valid archive
          }
        }
        entries = myEntries;
      }
    }
    return entries;
  }

  public void clearCaches() { myEntries = null; }

  public @Nullable EntryInfo getEntryInfo(@NotNull String relativePath) { return getEntriesMap().get(normalizeEntryName(relativePath)); }

  /** The short names of the entries directly inside the given directory entry. */
  public String @NotNull [] list(@NotNull String relativePath) {
    EntryInfo directory = getEntryInfo(relativePath);
    if (directory == null || !directory.isDirectory) return new String[0];
    List<String> names = new ArrayList<>();
    for (EntryInfo info : getEntriesMap().values()) {
      if (info.parent == directory) names.add(info.shortName.toString());
    }
    Collections.sort(names);
    return names.toArray(new String[0]);
  }

  protected @NotNull EntryInfo createRootEntry() { return new EntryInfo("", true, DEFAULT_LENGTH, DEFAULT_TIMESTAMP, null); }

  /**
   * Adds the entry and any missing parent directories to the map. A null factory adds a directory; otherwise the factory
   * builds the entry from its parent directory and short name.
   */
  protected void processEntry(@NotNull Map<String, EntryInfo> map, @NotNull String entryName,
                              @Nullable BiFunction<? super EntryInfo, ? super String, ? extends EntryInfo> factory) {
    if (!map.containsKey("")) map.put("", createRootEntry());
    String name = normalizeEntryName(entryName);
    if (name.isEmpty()) return;
    if (factory == null) {
      directoryEntry(map, name);
      return;
    }
    int slash = name.lastIndexOf('/');
    EntryInfo parent = directoryEntry(map, slash < 0 ? "" : name.substring(0, slash));
    map.put(name, factory.apply(parent, name.substring(slash + 1)));
  }

  private @NotNull EntryInfo directoryEntry(@NotNull Map<String, EntryInfo> map, @NotNull String name) {
    EntryInfo existing = map.get(name);
    if (existing != null) return existing;
    int slash = name.lastIndexOf('/');
    EntryInfo parent = directoryEntry(map, slash < 0 ? "" : name.substring(0, slash));
    EntryInfo directory = new EntryInfo(name.substring(slash + 1), true, DEFAULT_LENGTH, DEFAULT_TIMESTAMP, parent);
    map.put(name, directory);
    return directory;
  }

  protected static @NotNull String normalizeEntryName(@NotNull String entryName) {
    String name = entryName.replace('\\', '/');
    while (name.startsWith("/")) name = name.substring(1);
    while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
    return name;
  }

  protected static @NotNull Map<String, EntryInfo> newEntriesMap() { return new HashMap<>(); }
}
