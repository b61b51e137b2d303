// Stand-in for the IDE platform's PostprocessReformattingAspect: formatting postponed during PSI changes. Inside postponeFormattingInside
// (and each outermost command) the nodes that PSI write operations add, and the places where they remove code, are noted; when the
// outermost such block ends (or doPostponedFormatting is asked), each noted node still in a file is laid out by the file's formatter
// together with the white space before it (a place of removed code: that white space only).
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostprocessReformattingAspect {
  private static final PostprocessReformattingAspect INSTANCE = new PostprocessReformattingAspect();
  private int myPostponing;
  private final List<ASTNode> myAdded = new ArrayList<>();
  private final List<ASTNode> myJoints = new ArrayList<>();

  public static @NotNull PostprocessReformattingAspect getInstance(@NotNull Project project) { return INSTANCE; }

  /** Notes a node that a PSI write operation added, to be laid out later (only while formatting is postponed). */
  public static void noteAdded(@NotNull ASTNode added) {
    if (INSTANCE.myPostponing > 0) INSTANCE.myAdded.add(added);
  }

  /** Notes a node before which code was removed: the white space before it is laid out later (only while formatting is postponed). */
  public static void noteRemoved(@NotNull ASTNode next) {
    if (INSTANCE.myPostponing > 0) INSTANCE.myJoints.add(next);
  }

  public void doPostponedFormatting() { format(null); }

  public void doPostponedFormatting(@NotNull FileViewProvider viewProvider) { format(viewProvider); }

  public <T> T postponeFormattingInside(@NotNull com.intellij.openapi.util.Computable<T> computable) {
    myPostponing++;
    try {
      return computable.compute();
    }
    finally {
      if (--myPostponing == 0) doPostponedFormatting();
    }
  }

  public void postponeFormattingInside(@NotNull Runnable runnable) {
    postponeFormattingInside(() -> {
      runnable.run();
      return null;
    });
  }

  /** Formats the noted nodes (of the one file, or of all files); the ranges of a file are joined where they touch. */
  private void format(@Nullable FileViewProvider only) {
    Map<PsiFile, List<TextRange>> ranges = new LinkedHashMap<>();
    java.util.Set<ASTNode> nodes = new java.util.LinkedHashSet<>(myAdded);
    nodes.addAll(myJoints);
    for (ASTNode node : nodes) {
      PsiElement psi = node.getPsi();
      PsiFile file = psi == null || !psi.isValid() ? null : psi.getContainingFile();
      if (file == null || only != null && file.getViewProvider() != only) continue;
      boolean whole = myAdded.removeIf(n -> n == node);
      myJoints.removeIf(n -> n == node);
      if (node.getTextLength() == 0 || !inFile(node)) continue;
      // the range takes in the white space before the node (the joint to the code before it), not that code itself;
      // where code was removed before the node, only that white space
      PsiElement before = PsiTreeUtil.prevLeaf(psi);
      while (before instanceof com.intellij.psi.PsiWhiteSpace) before = PsiTreeUtil.prevLeaf(before);
      int start = before == null ? node.getStartOffset() : before.getTextRange().getEndOffset();
      int end = whole ? node.getStartOffset() + node.getTextLength() : node.getStartOffset();
      ranges.computeIfAbsent(file, f -> new ArrayList<>()).add(new TextRange(start, end));
    }
    for (Map.Entry<PsiFile, List<TextRange>> entry : ranges.entrySet()) {
      List<TextRange> sorted = new ArrayList<>(entry.getValue());
      sorted.sort((a, b) -> Integer.compare(a.getStartOffset(), b.getStartOffset()));
      List<TextRange> joined = new ArrayList<>();
      for (TextRange range : sorted) {
        TextRange last = joined.isEmpty() ? null : joined.get(joined.size() - 1);
        if (last != null && range.getStartOffset() <= last.getEndOffset()) joined.set(joined.size() - 1, last.union(range));
        else joined.add(range);
      }
      CodeStyleManager.getInstance(entry.getKey().getProject()).reformatText(entry.getKey(), joined);
    }
  }

  private static boolean inFile(@NotNull ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    return root instanceof com.intellij.psi.impl.source.tree.FileElement;
  }
}
