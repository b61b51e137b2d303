/*
 * Adds text-occurrence candidates when references to a Blade template file are searched. The file
 * name without ".blade.php" is passed to the search optimizer as a case-insensitive word over the
 * effective scope, with the searched file as its target. Files whose names lack that extension add
 * nothing.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.php.blade.BladeFileType;

import org.jetbrains.annotations.NotNull;

public class BladeFileSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters queryParameters,
                           @NotNull Processor<? super PsiReference> consumer) {
    PsiElement referElement = queryParameters.getElementToSearch();
    if (referElement instanceof PsiFile && ((PsiFile)referElement).getFileType() == BladeFileType.INSTANCE) {
      PsiFile file = (PsiFile)referElement;
      String name = file.getName();
      String ext = ".blade.php";
      if (name.endsWith(ext)) {
        name = name.substring(0, name.length() - ext.length());
        // For "welcome.blade.php" the searched word is "welcome"; the context mask 255 sets all
        // eight low bits.
        queryParameters.getOptimizer().searchWord(name, queryParameters.getEffectiveSearchScope(), (short)255, false, referElement);
      }
    }
  }
}
