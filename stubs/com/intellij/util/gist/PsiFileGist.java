// Stand-in for the IDE platform's PsiFileGist: data computed from a PSI file, recomputed when the file changes.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.NullableFunction;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PsiFileGist<Data> {
  private static final List<PsiFileGist<?>> ourGists = new CopyOnWriteArrayList<>();
  private final String myId;
  private final int myVersion;
  private final NullableFunction<? super PsiFile, ? extends Data> myCalculator;
  private final Map<PsiFile, Entry<Data>> myCache = new WeakHashMap<>();

  PsiFileGist(@NotNull String id, int version, @NotNull NullableFunction<? super PsiFile, ? extends Data> calculator) {
    myId = id;
    myVersion = version;
    myCalculator = calculator;
    ourGists.add(this);
  }

  static void invalidateAll() {
    for (PsiFileGist<?> gist : ourGists) {
      synchronized (gist.myCache) {
        gist.myCache.clear();
      }
    }
  }

  public Data getFileData(@NotNull PsiFile file) {
    long stamp = file.getModificationStamp();
    synchronized (myCache) {
      Entry<Data> entry = myCache.get(file);
      if (entry != null && entry.stamp == stamp) return entry.data;
    }
    Data data = myCalculator.fun(file);
    synchronized (myCache) {
      myCache.put(file, new Entry<>(stamp, data));
    }
    return data;
  }

  @Override
  public String toString() { return myId + " v" + myVersion; }

  private record Entry<Data>(long stamp, Data data) {
  }
}
