/*
 * Supplies Go to Related items for files whose view provider includes a PHP-kind language. For
 * every PHP file in that view provider, getItems asks each registered RelatedToPhpFilesContributor
 * to add files into one shared set, and the items are built from that set.
 */
package com.jetbrains.php.navigation;

import com.intellij.lang.Language;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.navigation.GotoRelatedProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpGotoRelatedProvider extends GotoRelatedProvider {

  @Override
  public @NotNull List<? extends GotoRelatedItem> getItems(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    // A missing file, or a view provider with no PHP-kind view, yields an empty list.
    if (file == null || !isAvailable(file)) {
      return Collections.emptyList();
    }

    // A set is used, so a file added by several contributors or from several views appears once.
    HashSet<PsiFile> resultSet = new HashSet<>();
    fillRelatedFiles(file, resultSet);
    return GotoRelatedItem.createItems(resultSet);
  }

  private static void fillRelatedFiles(@NotNull PsiFile file, @NotNull Set<PsiFile> resultSet) {
    // All views are scanned, not only the context file, so each PHP view of the same provider gets
    // the contributors.
    for (PsiFile psiFile : file.getViewProvider().getAllFiles()) {
      if (psiFile instanceof PhpFile) {
        PhpFile phpFile = (PhpFile)psiFile;
        for (RelatedToPhpFilesContributor contributor : RelatedToPhpFilesContributor.EP_NAME.getExtensions()) {
          contributor.fillRelatedFiles(phpFile, resultSet);
        }
      }
    }
  }

  private static boolean isAvailable(@NotNull PsiFile psiFile) {
    for (PsiFile file : psiFile.getViewProvider().getAllFiles()) {
      Language language = file.getLanguage();
      // isKindOf also accepts languages derived from PHP, so any one such view is enough.
      if (language.isKindOf(PhpLanguage.INSTANCE)) {
        return true;
      }
    }
    return false;
  }
}
