// Stand-in for the IDE platform's CustomFoldingBuilder: a folding builder that adds the user's "region"/"endregion" comment folds to the language's own.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CustomFoldingBuilder extends FoldingBuilderEx {
  private static final Pattern START = Pattern.compile("^\\W*(?:<editor-fold|region\\b)\\s*(?:desc=\"([^\"]*)\")?\\s*(.*?)\\s*(?:-->|\\*/)?$");
  private static final Pattern END = Pattern.compile("^\\W*(?:</editor-fold|endregion\\b).*");

  @Override
  public final FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull PsiElement root, @NotNull Document document, boolean quick) {
    List<FoldingDescriptor> descriptors = new ArrayList<>();
    buildLanguageFoldRegions(descriptors, root, document, quick);
    addCustomFoldingRegions(descriptors, root.getNode(), document);
    return descriptors.toArray(FoldingDescriptor.EMPTY_ARRAY);
  }

  protected abstract void buildLanguageFoldRegions(@NotNull List<FoldingDescriptor> descriptors, @NotNull PsiElement root,
                                                   @NotNull Document document, boolean quick);

  protected abstract String getLanguagePlaceholderText(@NotNull ASTNode node, @NotNull TextRange range);

  protected abstract boolean isRegionCollapsedByDefault(@NotNull ASTNode node);

  protected boolean isCustomFoldingCandidate(@NotNull ASTNode node) { return false; }

  protected boolean isCustomFoldingRoot(@NotNull ASTNode node) { return node.getTreeParent() == null; }

  /** Whether the element is a "region" or "endregion" comment of a custom folding region. */
  public static boolean isCustomRegionElement(@Nullable PsiElement element) {
    if (!(element instanceof com.intellij.psi.PsiComment)) return false;
    String text = element.getText().trim();
    return START.matcher(text).matches() || END.matcher(text).matches();
  }

  @Override
  public final String getPlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) {
    if (isCustomFoldingCandidate(node)) {
      Matcher matcher = START.matcher(node.getText().trim());
      if (matcher.matches()) {
        String desc = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        return desc == null || desc.isEmpty() ? "..." : desc;
      }
    }
    return getLanguagePlaceholderText(node, range);
  }

  @Override
  public final String getPlaceholderText(@NotNull ASTNode node) {
    return getPlaceholderText(node, node.getTextRange());
  }

  @Override
  public final boolean isCollapsedByDefault(@NotNull ASTNode node) {
    return !isCustomFoldingCandidate(node) && isRegionCollapsedByDefault(node);
  }

  /** Pairs "region" and "endregion" comments under each custom folding root. */
  private void addCustomFoldingRegions(@NotNull List<FoldingDescriptor> descriptors, @Nullable ASTNode node, @NotNull Document document) {
    if (node == null) return;
    if (isCustomFoldingRoot(node)) {
      Deque<ASTNode> open = new ArrayDeque<>();
      collect(node, open, descriptors);
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (!isCustomFoldingRoot(node)) addCustomFoldingRegions(descriptors, child, document);
      else if (child.getFirstChildNode() != null) addCustomFoldingRegions(descriptors, child, document);
    }
  }

  private void collect(@NotNull ASTNode node, @NotNull Deque<ASTNode> open, @NotNull List<FoldingDescriptor> descriptors) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (isCustomFoldingCandidate(child)) {
        String text = child.getText().trim();
        if (START.matcher(text).matches()) {
          open.push(child);
        }
        else if (END.matcher(text).matches() && !open.isEmpty()) {
          ASTNode start = open.pop();
          TextRange range = new TextRange(start.getTextRange().getStartOffset(), child.getTextRange().getEndOffset());
          if (range.getLength() > 0) descriptors.add(new FoldingDescriptor(start, range));
        }
      }
      else if (child.getFirstChildNode() != null && !isCustomFoldingRoot(child)) {
        collect(child, open, descriptors);
      }
    }
  }
}
