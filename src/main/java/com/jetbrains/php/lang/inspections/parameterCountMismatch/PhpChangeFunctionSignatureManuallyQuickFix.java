/*
 * Offers the change-signature refactoring for the function that a call resolves to, starting from
 * the call's argument list. Both isAvailable and invoke resolve the target through the parent of
 * the start element and keep only the first resolved function. Availability is decided by
 * PhpChangeFunctionSignatureFromUsageQuickFix.supportChangeSignature.
 */
package com.jetbrains.php.lang.inspections.parameterCountMismatch;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureHandler;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeFunctionSignatureManuallyQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

  protected PhpChangeFunctionSignatureManuallyQuickFix(@Nullable PsiElement element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The fix works only when it was registered on an argument list; any other start element makes
    // invoke do nothing.
    ParameterList argumentsList = ObjectUtils.tryCast(startElement, ParameterList.class);
    if (argumentsList == null) {
      return;
    }
    // When several targets resolve, only the first is used, and it is handed to the handler
    // together with the argument list.
    Function function = ContainerUtil.getFirstItem(PhpWorkaroundUtil.resolveTargetFunctions(argumentsList.getParent()));
    PhpChangeSignatureHandler.invokeOnElement(project, editor, function, argumentsList);
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @Nullable Editor editor,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // Unlike invoke, this does not check that the start element is a ParameterList before
    // resolving from its parent.
    Function function = ContainerUtil.getFirstItem(PhpWorkaroundUtil.resolveTargetFunctions(startElement.getParent()));
    return PhpChangeFunctionSignatureFromUsageQuickFix.supportChangeSignature(function);
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("php.change.function.signature.manually.quick.fix.family.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false tells the platform not to wrap invoke in a write action.
    return false;
  }
}
