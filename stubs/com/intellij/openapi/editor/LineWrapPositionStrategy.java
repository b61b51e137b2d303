// Stand-in for the IDE platform's LineWrapPositionStrategy: where a long line may be wrapped.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineWrapPositionStrategy {
  /** The offset to wrap before, within [startOffset, endOffset), or -1 when the range cannot be wrapped. */
  int calculateWrapPosition(@NotNull Document document, @Nullable Project project, int startOffset, int endOffset,
                            int maxPreferredOffset, boolean allowToBeyondMaxPreferredOffset, boolean isSoftWrap);
}
