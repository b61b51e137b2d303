// Stand-in for the IDE platform's PsiSearchHelper: text searches over the files of a scope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PsiSearchHelper {
  /** How costly a word search is: by the number of files the word is in. */
  public enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  /** More files than this make a search too costly. */
  private static final int TOO_MANY = 20;
  private final Project myProject;

  private PsiSearchHelper(@NotNull Project project) { myProject = project; }

  /**
   * This stub makes a new helper on each call, while the platform returns one service per project.
   */
  public static @NotNull PsiSearchHelper getInstance(@NotNull Project project) { return new PsiSearchHelper(project); }

  /**
   * The progress argument is ignored here.
   */
  public @NotNull SearchCostResult isCheapEnoughToSearch(@NotNull String name, @NotNull GlobalSearchScope scope, @Nullable PsiFile fileToIgnoreOccurrencesIn,
                                                         @Nullable Object progress) {
    int count = 0;
    for (PsiFile file : filesWithText(scope, name, true)) {
      if (file.equals(fileToIgnoreOccurrencesIn)) continue;
      if (++count > TOO_MANY) return SearchCostResult.TOO_MANY_OCCURRENCES;
    }
    return count == 0 ? SearchCostResult.ZERO_OCCURRENCES : SearchCostResult.FEW_OCCURRENCES;
  }

  /** Hands each file of the scope whose text holds the word to the processor; false stops. */
  public boolean processCandidateFilesForText(@NotNull GlobalSearchScope scope, short searchContext, boolean caseSensitively, @NotNull String text,
                                              @NotNull Processor<? super VirtualFile> processor) {
    // The search context is ignored here, while the platform uses it to limit which kinds of text
    // occurrences count.
    for (PsiFile file : filesWithText(scope, text, caseSensitively)) {
      if (!processor.process(file.getVirtualFile())) return false;
    }
    return true;
  }

  /** The files of the scope that hold every word of the text, as a word index finds them (words: runs of letters, digits and '_'). */
  private List<PsiFile> filesWithText(GlobalSearchScope scope, String text, boolean caseSensitively) {
    List<PsiFile> files = new ArrayList<>();
    java.util.Set<String> needles = words(text, caseSensitively);
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(myProject)) {
      if (!scope.contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile == null) continue;
      if (words(psiFile.getText(), caseSensitively).containsAll(needles)) files.add(psiFile);
    }
    return files;
  }

  private static java.util.Set<String> words(String text, boolean caseSensitively) {
    java.util.Set<String> words = new java.util.HashSet<>();
    java.util.regex.Matcher matcher = WORD.matcher(caseSensitively ? text : text.toLowerCase(java.util.Locale.ROOT));
    while (matcher.find()) words.add(matcher.group());
    return words;
  }

  private static final java.util.regex.Pattern WORD = java.util.regex.Pattern.compile("[\\p{L}\\p{N}_]+");
}
