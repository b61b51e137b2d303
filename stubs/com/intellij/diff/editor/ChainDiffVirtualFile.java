// Stand-in for the IDE platform's ChainDiffVirtualFile: a chain of diff requests opened in an editor tab.
package com.intellij.diff.editor;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public class ChainDiffVirtualFile extends LightVirtualFile {
  private final DiffRequestChain myChain;

  public ChainDiffVirtualFile(@NotNull DiffRequestChain chain, @NotNull String name) {
    super(name);
    myChain = chain;
  }

  public @NotNull DiffRequestChain getChain() { return myChain; }
}
