package com.jetbrains.php.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.impl.PhpTraitUseRuleImpl;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTraitUseRuleRenameProcessor extends PhpRenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof PhpTraitUseRuleImpl.TraitUseRuleRenameableFakePsiElement;
  }

  @Override
  public @Nullable PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    if (element instanceof PhpTraitUseRuleImpl.TraitUseRuleRenameableFakePsiElement) {
      PhpTraitUseRule parent = (PhpTraitUseRule) element.getParent();
      if (parent.getNameNode() == null) {
        // Returning null means there is no element to rename, so a rule without a name node cannot
        // be renamed.
        return null;
      }
    }
    return super.substituteElementToRename(element, editor);
  }

  @Override
  public void renameElement(@NotNull PsiElement element,
                            @NotNull String newName,
                            UsageInfo @NotNull [] usages,
                            @Nullable RefactoringElementListener listener) throws IncorrectOperationException {
    super.renameElement(element.getParent(), newName, usages, listener);
  }

  @Override
  public @NotNull Collection<PsiReference> findReferences(@NotNull PsiElement element, @NotNull SearchScope searchScope,
                                                          boolean searchInCommentsAndStrings) {
    // References are searched for the parent rule with the given scope. The
    // searchInCommentsAndStrings flag is not used.
    return ReferencesSearch.search(element.getParent(), searchScope).findAll();
  }
}
