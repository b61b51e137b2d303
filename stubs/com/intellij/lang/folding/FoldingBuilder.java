// Stand-in for the IDE platform's FoldingBuilder: finds the folding regions of a file.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FoldingBuilder {
  FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document);

  @Nullable String getPlaceholderText(@NotNull ASTNode node);

  boolean isCollapsedByDefault(@NotNull ASTNode node);
}
