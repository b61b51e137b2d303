// Stand-in for the IDE platform's SafeDeleteProcessorDelegate: a language's part of safe delete (refactoring.safeDeleteProcessor
// extensions).
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public interface SafeDeleteProcessorDelegate {
  ExtensionPointName<SafeDeleteProcessorDelegate> EP_NAME = ExtensionPointName.create("com.intellij.refactoring.safeDeleteProcessor");

  boolean handlesElement(@Nullable PsiElement element);

  @Nullable NonCodeUsageSearchInfo findUsages(@NotNull PsiElement element, PsiElement @NotNull [] allElementsToDelete,
                                              @NotNull List<UsageInfo> result);

  @Nullable Collection<? extends PsiElement> getElementsToSearch(@NotNull PsiElement element, @NotNull Collection<PsiElement> allElementsToDelete);

  @Nullable Collection<PsiElement> getAdditionalElementsToDelete(@NotNull PsiElement element, @NotNull Collection<PsiElement> allElementsToDelete,
                                                                 boolean askUser);

  @Nullable Collection<String> findConflicts(@NotNull PsiElement element, PsiElement @NotNull [] allElementsToDelete);

  UsageInfo @Nullable [] preprocessUsages(Project project, UsageInfo[] usages);

  void prepareForDeletion(PsiElement element) throws IncorrectOperationException;

  boolean isToSearchInComments(PsiElement element);

  void setToSearchInComments(PsiElement element, boolean enabled);

  boolean isToSearchForTextOccurrences(PsiElement element);

  void setToSearchForTextOccurrences(PsiElement element, boolean enabled);
}
