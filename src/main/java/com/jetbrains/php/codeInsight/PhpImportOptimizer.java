package com.jetbrains.php.codeInsight;

import com.intellij.lang.ImportOptimizer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Optimizes the imports of a PHP file: removes the use statements that nothing in their scope refers to.
 */
public class PhpImportOptimizer implements ImportOptimizer {
  /** Class imports first, then functions, then constants; each kind by name, ignoring case, then by alias. */
  private static final Comparator<PhpGroupUseElement> COMPARATOR =
    Comparator.<PhpGroupUseElement>comparingInt(e -> keywordOrder(e.keyword))
      .thenComparing(e -> e.name, String.CASE_INSENSITIVE_ORDER)
      .thenComparing(e -> e.alias == null ? "" : e.alias, String.CASE_INSENSITIVE_ORDER);

  @Override
  public boolean supports(@NotNull PsiFile file) {
    return file instanceof PhpFile;
  }

  @Override
  public @NotNull Runnable processFile(@NotNull PsiFile file) {
    // Unused uses are found now, but deleted only when the returned Runnable runs.
    List<PhpUse> unused = new ArrayList<>();
    for (PhpUse use : PsiTreeUtil.findChildrenOfType(file, PhpUse.class)) {
      if (PhpCodeInsightUtil.isUnused(use)) unused.add(use);
    }
    return () -> {
      for (PhpUse use : unused) {
        // A use that is no longer valid by the time the Runnable runs is skipped.
        if (use.isValid()) PhpCodeEditUtil.deleteUse(use);
      }
    };
  }

  /** The order imports of the file are kept in. */
  public static @NotNull Comparator<PhpGroupUseElement> getComparator(@NotNull PsiFile file) {
    // The file is not consulted; every file gets the same order.
    return COMPARATOR;
  }

  private static int keywordOrder(String keyword) {
    if (PhpGroupUseElement.PhpUseKeyword.FUNCTION.getValue().equals(keyword)) return 1;
    if (PhpGroupUseElement.PhpUseKeyword.CONSTANT.getValue().equals(keyword)) return 2;
    // Anything other than the function or constant keyword, including no keyword, counts as a
    // class import and sorts first.
    return 0;
  }
}
