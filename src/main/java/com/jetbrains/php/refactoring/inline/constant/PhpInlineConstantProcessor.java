/*
 * Base processor for inline-constant refactorings, holding the options chosen in the dialog.
 * Subclasses use findUsageInfo to gather either the one reference or every project reference. They
 * then call performInlineRefactoring to replace each reference outside use statements with the
 * constant's value and optimize imports in the files changed. If the constant is not writable, the
 * processor asks for no elements to be made writable.
 */
package com.jetbrains.php.refactoring.inline.constant;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.refactoring.PhpBaseRefactoringProcessor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInlineConstantProcessor extends PhpBaseRefactoringProcessor {
  /**
   * When true, myReference must be non-null, because findUsageInfo asserts it.
   */
  protected final boolean myInlineThisUsageOnly;
  protected final boolean myIsDeleteTheDeclaration;
  protected final boolean myIsConstantWritable;
  protected final @Nullable PhpReference myReference;

  protected PhpInlineConstantProcessor(@NotNull Project project,
                                       @Nullable PhpReference reference,
                                       boolean inlineThisUsageOnly,
                                       boolean isDeleteTheDeclaration,
                                       boolean isConstantWritable) {
    super(project);
    myInlineThisUsageOnly = inlineThisUsageOnly;
    myIsDeleteTheDeclaration = isDeleteTheDeclaration;
    myIsConstantWritable = isConstantWritable;
    myReference = reference;
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("refactoring.inline.constant.command");
  }

  /**
   * The usage view shows the single given element under an "all invocations in project" header.
   */
  protected @NotNull UsageViewDescriptor createViewDescriptor(@NotNull PsiElement element) {
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return new PsiElement[]{element};
      }

      @Override
      public String getProcessedElementsHeader() {
        return RefactoringBundle.message("all.invocations.in.project");
      }
    };
  }

  protected UsageInfo @NotNull [] findUsageInfo(boolean inlineThisUsageOnly,
                                                @Nullable PhpReference reference,
                                                @NotNull PsiElement element) {
    if (inlineThisUsageOnly) {
      assert reference != null;
      // Only the reference's own element is returned, with no search.
      return new UsageInfo[]{new UsageInfo(reference.getElement())};
    }
    else {
      final GlobalSearchScope projectScope = GlobalSearchScope.projectScope(element.getProject());

      // Non-strict search in project scope, so references in library files are not collected.
      return ReferencesSearch.search(element, projectScope, false)
        .findAll()
        .stream()
        .map(UsageInfo::new)
        .toArray(UsageInfo[]::new);
    }
  }

  protected void performInlineRefactoring(final UsageInfo @NotNull [] usages,
                                          @NotNull PhpExpression constantValue,
                                          @NotNull PsiElement constant) {
    // Collected as a set, so imports are optimized once per changed file even when it has many
    // usages.
    final Set<PsiFile> affectedFiles = new HashSet<>();
    for (UsageInfo usage : usages) {
      final PsiElement element = usage.getElement();
      // references inside use statements are left untouched
      if (element instanceof PhpReference && PhpPsiUtil.getParentByCondition(element, PhpUse.INSTANCEOF) == null) {
        affectedFiles.add(element.getContainingFile());
        PhpCodeEditUtil.replace(element, constantValue);
      }
    }

    // Only files that had a replacement are optimized. Files whose only usages were in use
    // statements are not.
    optimizeImports(affectedFiles);
  }

  @Override
  protected @NotNull Collection<? extends PsiElement> getElementsToWrite(@NotNull UsageViewDescriptor descriptor) {
    // For an unwritable constant, no elements are requested for writing; otherwise the base class
    // decides.
    return !myIsConstantWritable ? Collections.emptyList() : super.getElementsToWrite(descriptor);
  }
}
