/*
 * Offers inlining the method at the caret only when it is private, passes the inline refactoring's
 * validation, and has exactly one reference in its use scope. `applyFix` resolves the method from
 * the editor again and runs the inline processor on it without rechecking these conditions.
 */
package com.jetbrains.php.lang.intentions;

import com.google.common.collect.Streams;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInspection.IntentionAndQuickFixAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Query;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.inline.function.PhpInlineFunctionHandler;
import com.jetbrains.php.refactoring.inline.function.PhpInlineFunctionProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineMethodIntention extends IntentionAndQuickFixAction {

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @Nullable Editor editor,
                             PsiFile file) {
    Method method = getTargetMethod(editor);
    if (method == null) {
      return false;
    }

    // In PHP, a private method can only be called from its own class.
    if (!method.getAccess().isPrivate()) {
      return false;
    }

    // Validation reports problems by throwing `PhpRefactoringErrorException`; any such exception
    // makes the intention unavailable.
    if (!isValid(project, method)) {
      return false;
    }

    if (!hasOnlyOneUsage(method)) {
      return false;
    }

    return true;
  }

  @Nullable
  private static Method getTargetMethod(@Nullable Editor editor) {
    if (editor == null) return null;

    // Both flags are set, so the method is found whether the caret is on a reference to it or on
    // its own name.
    final PsiElement targetElement = TargetElementUtil.findTargetElement(editor,
                                                                          TargetElementUtil.REFERENCED_ELEMENT_ACCEPTED |
                                                                          TargetElementUtil.ELEMENT_NAME_ACCEPTED);

    // Targets that are not methods, such as plain functions, give null, and the intention is then
    // not offered.
    return ObjectUtils.tryCast(targetElement, Method.class);
  }

  private static boolean isValid(@NotNull Project project, @NotNull Method method) {
    try {
      PhpInlineFunctionHandler.validate(project, method);
    }
    catch (PhpRefactoringErrorException e) {
      return false;
    }

    return true;
  }

  /**
   * A count of exactly one is required, so a method with no usages and one with two or more usages
   * are both rejected.
   */
  private static boolean hasOnlyOneUsage(@NotNull PsiElement element) {
    final Query<PsiReference> search = ReferencesSearch.search(element, element.getUseScope());

    return Streams.stream(search.iterator())
                  .limit(2) // stop searching after 2 elements are found so it doesn't have to search all references if more than that
                  .count() == 1;
  }

  @Override
  public void applyFix(@NotNull Project project, PsiFile file, @Nullable Editor editor) {
    Method method = getTargetMethod(editor);
    if (method == null) {
      return;
    }

    // The processor is created for the method resolved from the current caret position.
    PhpInlineFunctionProcessor processor = new PhpInlineFunctionProcessor(project, method, null, false, true);
    processor.invokeProcess(false, true);
  }

  @Override
  public @NotNull String getName() {
    return getFamilyName();
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("intention.inline.method.family.name");
  }
}
