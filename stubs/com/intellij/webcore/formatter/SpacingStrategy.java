// Stand-in for the IDE platform's SpacingStrategy: the spacing between two child blocks of a composite block.
package com.intellij.webcore.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SpacingStrategy {
  @Nullable Spacing getSpacing(@NotNull Block parent, @Nullable Block child1, @NotNull Block child2);
}
