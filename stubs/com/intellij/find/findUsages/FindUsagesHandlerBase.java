// Stand-in for the IDE platform's FindUsagesHandlerBase: searches the references (and optionally text occurrences) of an element.
package com.intellij.find.findUsages;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.util.TextOccurrencesUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FindUsagesHandlerBase {
  private final PsiElement myPsiElement;

  public FindUsagesHandlerBase(@NotNull PsiElement psiElement) {
    myPsiElement = psiElement;
  }

  FindUsagesHandlerBase() {
    myPsiElement = null;
  }

  public final @NotNull PsiElement getPsiElement() { return myPsiElement; }

  public final @NotNull Project getProject() { return myPsiElement.getProject(); }

  public PsiElement @NotNull [] getPrimaryElements() { return new PsiElement[]{myPsiElement}; }

  public PsiElement @NotNull [] getSecondaryElements() { return PsiElement.EMPTY_ARRAY; }

  public @NotNull FindUsagesOptions getFindUsagesOptions() { return getFindUsagesOptions(null); }

  public @NotNull FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    FindUsagesOptions options = createFindUsagesOptions(getProject(), dataContext);
    options.isSearchForTextOccurrences &= isSearchForTextOccurrencesAvailable(getPsiElement(), false);
    return options;
  }

  public static @NotNull FindUsagesOptions createFindUsagesOptions(@NotNull Project project, @Nullable DataContext dataContext) {
    FindUsagesOptions options = new FindUsagesOptions(project, dataContext);
    options.isUsages = true;
    options.isSearchForTextOccurrences = true;
    return options;
  }

  /** Reports every reference to the element within the options' scope, then its text occurrences when asked for. */
  public boolean processElementUsages(@NotNull PsiElement element,
                                      @NotNull Processor<? super UsageInfo> processor,
                                      @NotNull FindUsagesOptions options) {
    SearchScope scope = options.searchScope;
    if (options.isUsages) {
      boolean searchText = options.isSearchForTextOccurrences && scope instanceof com.intellij.psi.search.GlobalSearchScope;
      boolean ok = ReferencesSearch.search(element, scope, false).forEach(ref -> {
        return ReadAction.compute(() -> {
          if (!ref.getElement().isValid()) return true;
          return processor.process(new UsageInfo(ref));
        });
      });
      if (!ok) return false;
      // Text is searched only along with references here; the platform searches text even when
      // isUsages is off.
      if (searchText && isSearchForTextOccurrencesAvailable(element, false)) {
        return processUsagesInText(element, processor, scope);
      }
    }
    return true;
  }

  public boolean processUsagesInText(@NotNull PsiElement element,
                                     @NotNull Processor<? super UsageInfo> processor,
                                     @NotNull SearchScope searchScope) {
    Collection<String> strings = getStringsToSearch(element);
    if (strings == null) return true;
    List<UsageInfo> found = new ArrayList<>();
    for (String string : strings) {
      ReadAction.run(() -> TextOccurrencesUtil.findNonCodeUsages(element, searchScope, string, true, true, null, found));
    }
    for (UsageInfo info : found) {
      if (!processor.process(info)) return false;
    }
    return true;
  }

  protected @Nullable Collection<String> getStringsToSearch(@NotNull PsiElement element) {
    if (element instanceof PsiNamedElement) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null && !name.isEmpty()) return List.of(name);
    }
    return null;
  }

  protected boolean isSearchForTextOccurrencesAvailable(@NotNull PsiElement psiElement, boolean isSingleFile) {
    return false;
  }

  /** The references to highlight in one file (highlight-usages mode). */
  public @NotNull Collection<PsiReference> findReferencesToHighlight(@NotNull PsiElement target, @NotNull SearchScope searchScope) {
    return ReferencesSearch.search(target, searchScope, false).findAll();
  }
}
