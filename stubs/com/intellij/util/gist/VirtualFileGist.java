// Stand-in for the IDE platform's VirtualFileGist: data computed from a virtual file, recomputed when the file's modification stamp changes.
package com.intellij.util.gist;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VirtualFileGist<Data> {
  private static final List<VirtualFileGist<?>> ourGists = new CopyOnWriteArrayList<>();
  private final String myId;
  private final int myVersion;
  private final GistCalculator<Data> myCalculator;
  private final Map<VirtualFile, Entry<Data>> myCache = new WeakHashMap<>();

  VirtualFileGist(@NotNull String id, int version, @NotNull GistCalculator<Data> calculator) {
    myId = id;
    myVersion = version;
    myCalculator = calculator;
    ourGists.add(this);
  }

  static void invalidateAll() {
    for (VirtualFileGist<?> gist : ourGists) {
      synchronized (gist.myCache) {
        gist.myCache.clear();
      }
    }
  }

  public Data getFileData(@Nullable Project project, @NotNull VirtualFile file) {
    long stamp = file.getModificationStamp();
    synchronized (myCache) {
      Entry<Data> entry = myCache.get(file);
      if (entry != null && entry.stamp == stamp && Objects.equals(entry.project, project)) return entry.data;
    }
    Data data = myCalculator.calcData(project, file);
    synchronized (myCache) {
      myCache.put(file, new Entry<>(project, stamp, data));
    }
    return data;
  }

  @Override
  public String toString() { return myId + " v" + myVersion; }

  /** Computes a gist's data for a file. */
  @FunctionalInterface
  public interface GistCalculator<Data> {
    @Nullable Data calcData(@Nullable Project project, @NotNull VirtualFile file);
  }

  private record Entry<Data>(Project project, long stamp, Data data) {
  }
}
