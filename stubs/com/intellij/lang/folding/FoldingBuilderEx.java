// Stand-in for the IDE platform's FoldingBuilderEx: a folding builder working on PSI, with placeholders per range.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FoldingBuilderEx implements FoldingBuilder {
  public abstract FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull PsiElement root, @NotNull Document document, boolean quick);

  @Override
  public FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document) {
    return buildFoldRegions(node.getPsi(), document, false);
  }

  public @Nullable String getPlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) {
    return getPlaceholderText(node);
  }

  @Override
  public @Nullable String getPlaceholderText(@NotNull ASTNode node) { return "..."; }

  public boolean isCollapsedByDefault(@NotNull FoldingDescriptor foldingDescriptor) {
    Boolean byDescriptor = foldingDescriptor.isCollapsedByDefault();
    return byDescriptor != null ? byDescriptor : isCollapsedByDefault(foldingDescriptor.getElement());
  }
}
