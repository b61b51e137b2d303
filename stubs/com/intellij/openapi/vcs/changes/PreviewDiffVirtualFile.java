// Stand-in for the IDE platform's PreviewDiffVirtualFile: the diff preview tab of a changes view.
package com.intellij.openapi.vcs.changes;

import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public class PreviewDiffVirtualFile extends LightVirtualFile {
  private final DiffPreviewProvider myProvider;

  public PreviewDiffVirtualFile(@NotNull DiffPreviewProvider provider) {
    super("Diff Preview");
    myProvider = provider;
  }

  public @NotNull DiffPreviewProvider getProvider() { return myProvider; }
}
