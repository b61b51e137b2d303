// Stand-in for the IDE platform's GistManager: makes gists, data computed from a file and kept until the file changes.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.NullableFunction;
import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;

public class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  public static @NotNull GistManager getInstance() { return INSTANCE; }

  public <Data> @NotNull VirtualFileGist<Data> newVirtualFileGist(@NotNull String id, int version, @NotNull DataExternalizer<Data> externalizer,
                                                                  @NotNull VirtualFileGist.GistCalculator<Data> calculator) {
    // The externalizer is ignored and data stays in memory only; the platform stores gists on disk
    // through it.
    return new VirtualFileGist<>(id, version, calculator);
  }

  public <Data> @NotNull PsiFileGist<Data> newPsiFileGist(@NotNull String id, int version, @NotNull DataExternalizer<Data> externalizer,
                                                          @NotNull NullableFunction<? super PsiFile, ? extends Data> calculator) {
    return new PsiFileGist<>(id, version, calculator);
  }

  /** Drops every gist's cached data. */
  public void invalidateData() {
    VirtualFileGist.invalidateAll();
    PsiFileGist.invalidateAll();
  }
}
