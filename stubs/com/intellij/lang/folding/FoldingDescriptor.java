// Stand-in for the IDE platform's FoldingDescriptor: one region of a file that can be folded, with its placeholder.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY_ARRAY = new FoldingDescriptor[0];
  public static final FoldingDescriptor[] EMPTY = EMPTY_ARRAY;

  private final ASTNode myElement;
  private final TextRange myRange;
  private final FoldingGroup myGroup;
  private final String myPlaceholderText;
  private final Boolean myCollapsedByDefault;
  private boolean myCanBeRemovedWhenCollapsed;

  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range) {
    this(node, range, null);
  }

  public FoldingDescriptor(@NotNull PsiElement element, @NotNull TextRange range) {
    this(element.getNode(), range, null);
  }

  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range, @Nullable FoldingGroup group) {
    this(node, range, group, null, null);
  }

  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range, @Nullable FoldingGroup group,
                           @Nullable String placeholderText) {
    this(node, range, group, placeholderText, null);
  }

  public FoldingDescriptor(@NotNull ASTNode node, @NotNull TextRange range, @Nullable FoldingGroup group,
                           @Nullable String placeholderText, @Nullable Boolean collapsedByDefault) {
    if (range.getLength() <= 0) throw new IllegalArgumentException("Invalid folding range: " + range);
    myElement = node;
    myRange = range;
    myGroup = group;
    myPlaceholderText = placeholderText;
    myCollapsedByDefault = collapsedByDefault;
  }

  public @NotNull ASTNode getElement() { return myElement; }

  public @NotNull TextRange getRange() { return myRange; }

  public @Nullable FoldingGroup getGroup() { return myGroup; }

  /** The placeholder given with the descriptor, or null to ask the builder. */
  public @Nullable String getPlaceholderText() { return myPlaceholderText; }

  public @Nullable Boolean isCollapsedByDefault() { return myCollapsedByDefault; }

  public boolean canBeRemovedWhenCollapsed() { return myCanBeRemovedWhenCollapsed; }

  public void setCanBeRemovedWhenCollapsed(boolean canBeRemovedWhenCollapsed) { myCanBeRemovedWhenCollapsed = canBeRemovedWhenCollapsed; }

  @Override
  public String toString() { return myRange + " for " + myElement.getElementType(); }
}
