// Stand-in for the IDE platform's ChainBackedDiffPreviewProvider: a diff preview made from a chain of diff requests.
package com.intellij.openapi.vcs.changes;

import com.intellij.diff.chains.DiffRequestChain;
import org.jetbrains.annotations.Nullable;

public interface ChainBackedDiffPreviewProvider extends DiffPreviewProvider {
  @Nullable DiffRequestChain createDiffRequestChain();
}
