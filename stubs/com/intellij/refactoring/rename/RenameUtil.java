// Stand-in for the IDE platform's RenameUtil: the generic rename of a named element and of text occurrences.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RenameUtil {
  private RenameUtil() { }

  public static void doRenameGenericNamedElement(@NotNull PsiElement namedElement, @NotNull String newName, UsageInfo @NotNull [] usages,
                                                 @Nullable RefactoringElementListener listener) throws IncorrectOperationException {
    if (!(namedElement instanceof PsiNamedElement)) {
      throw new IncorrectOperationException("cannot rename " + namedElement);
    }
    List<NonCodeUsageInfo> nonCode = new ArrayList<>();
    for (UsageInfo usage : usages) {
      if (usage instanceof NonCodeUsageInfo) {
        nonCode.add((NonCodeUsageInfo)usage);
        continue;
      }
      PsiReference reference = usage.getReference();
      // a reference in an element that the renaming of an enclosing one has replaced is renamed with it
      if (reference != null && !reference.getElement().isValid()) continue;
      if (reference == null) {
        PsiElement element = usage.getElement();
        reference = element == null ? null : element.getReference();
      }
      if (reference != null) reference.handleElementRename(newName);
    }
    PsiElement renamed = ((PsiNamedElement)namedElement).setName(newName);
    if (!nonCode.isEmpty()) renameNonCodeUsages(namedElement.getProject(), nonCode.toArray(new NonCodeUsageInfo[0]));
    if (listener != null) listener.elementRenamed(renamed != null ? renamed : namedElement);
  }

  /** Writes each occurrence's new text into the token that holds it, from the end of each file back. */
  public static void renameNonCodeUsages(@NotNull Project project, NonCodeUsageInfo @NotNull [] usages) {
    Map<PsiFile, List<NonCodeUsageInfo>> byFile = new LinkedHashMap<>();
    for (NonCodeUsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (element == null || usage.newText == null) continue;
      PsiFile file = element.getContainingFile();
      if (file != null) byFile.computeIfAbsent(file, f -> new ArrayList<>()).add(usage);
    }
    for (Map.Entry<PsiFile, List<NonCodeUsageInfo>> entry : byFile.entrySet()) {
      PsiFile file = entry.getKey();
      List<NonCodeUsageInfo> list = entry.getValue();
      list.sort(Comparator.comparingInt((NonCodeUsageInfo u) -> u.getSegment().getStartOffset()).reversed());
      for (NonCodeUsageInfo usage : list) {
        Segment segment = usage.getSegment();
        if (segment == null) continue;
        PsiElement leaf = file.findElementAt(segment.getStartOffset());
        if (leaf == null || !(leaf.getNode() instanceof LeafElement)) continue;
        int leafStart = leaf.getTextRange().getStartOffset();
        String text = leaf.getText();
        int from = segment.getStartOffset() - leafStart;
        int to = segment.getEndOffset() - leafStart;
        // An occurrence that runs past the token holding its start is skipped here; the platform
        // edits the document text, so token bounds do not limit it.
        if (to > text.length()) continue;
        ((LeafElement)leaf.getNode()).replaceWithText(text.substring(0, from) + usage.newText + text.substring(to));
      }
    }
  }
}
