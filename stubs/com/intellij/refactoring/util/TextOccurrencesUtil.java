// Stand-in for the IDE platform's TextOccurrencesUtil: finds a name written in comments and string literals (and, when asked, in
// any other text) of the files in a scope.
package com.intellij.refactoring.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TextOccurrencesUtil {
  private TextOccurrencesUtil() { }

  public static void findNonCodeUsages(@NotNull PsiElement element, @NotNull SearchScope searchScope, @NotNull String stringToSearch,
                                       boolean searchInStringsAndComments, boolean searchInNonJavaFiles,
                                       String newQName, @NotNull Collection<? super UsageInfo> results) {
    if (stringToSearch.isEmpty() || (!searchInStringsAndComments && !searchInNonJavaFiles)) return;
    Set<PsiFile> files = new LinkedHashSet<>();
    if (searchScope instanceof LocalSearchScope) {
      for (PsiElement scopeElement : ((LocalSearchScope)searchScope).getScope()) {
        PsiFile file = scopeElement.getContainingFile();
        if (file != null) files.add(file);
      }
    }
    else {
      Project project = element.getProject();
      for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(project)) {
        if (!searchScope.contains(file)) continue;
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile != null) files.add(psiFile);
      }
    }
    for (PsiFile file : files) {
      String text = file.getText();
      if (text == null) continue;
      for (int offset = text.indexOf(stringToSearch); offset >= 0; offset = text.indexOf(stringToSearch, offset + 1)) {
        int end = offset + stringToSearch.length();
        if (!isWordBoundary(text, offset - 1) || !isWordBoundary(text, end)) continue;
        PsiElement leaf = file.findElementAt(offset);
        if (leaf == null) continue;
        if (isInsideDeclaration(element, file, offset, end)) continue;
        boolean inCommentOrString = isCommentOrString(leaf);
        if (inCommentOrString ? searchInStringsAndComments : searchInNonJavaFiles && isPlainText(file)) {
          results.add(NonCodeUsageInfo.create(file, offset, end, element, newQName));
        }
      }
    }
  }

  private static boolean isWordBoundary(String text, int index) {
    if (index < 0 || index >= text.length()) return true;
    char c = text.charAt(index);
    return !Character.isJavaIdentifierPart(c);
  }

  private static boolean isInsideDeclaration(PsiElement element, PsiFile file, int start, int end) {
    if (element.getContainingFile() != file || element.getTextRange() == null) return false;
    PsiElement leaf = file.findElementAt(start);
    return leaf != null && !isCommentOrString(leaf) && element.getTextRange().contains(start) && element.getTextRange().getEndOffset() >= end
           && element.getTextRange().getStartOffset() <= start && isCode(leaf);
  }

  private static boolean isCode(PsiElement leaf) {
    return !isCommentOrString(leaf);
  }

  private static boolean isCommentOrString(PsiElement leaf) {
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof PsiComment || e instanceof PsiLanguageInjectionHost) return true;
    }
    return false;
  }

  private static boolean isPlainText(PsiFile file) {
    String name = file.getName();
    return !name.endsWith(".php");
  }

  static List<UsageInfo> sorted(Collection<UsageInfo> usages) {
    return new ArrayList<>(usages);
  }
}
