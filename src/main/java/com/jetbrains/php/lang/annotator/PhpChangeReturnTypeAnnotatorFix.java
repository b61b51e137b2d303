/*
 * Quick fix that replaces a function's declared return type with a new type. The element given to
 * the base class is the anchor the fix is attached to and may differ from the function itself. The
 * constructor builds display strings for the current declared type and the new type once, through
 * PhpChangeFieldTypeToMatchSuperQuickFix, so getText only formats stored strings. The function is
 * kept behind a smart pointer. invoke resolves that pointer and passes the function and new type
 * to PhpChangeReturnTypeQuickFix.changeReturnType.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeReturnTypeQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpChangeReturnTypeAnnotatorFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  @NotNull
  private final PhpType myNewType;
  @NotNull
  private final SmartPsiElementPointer<Function> myFunction;
  /**
   * Both presentations are fixed at construction, so the text shows the types as they were when
   * the fix was created, not at invoke time.
   */
  private final String myNewTypePresentation;
  private final String myCurrentTypePresentation;

  public PhpChangeReturnTypeAnnotatorFix(@NotNull PsiElement element, @NotNull Function function, @NotNull PhpType newType) {
    super(element);
    SmartPointerManager pointerManager = SmartPointerManager.getInstance(function.getProject());
    @NotNull PhpType currentType = function.getDeclaredType();
    myNewType = newType;
    myFunction = pointerManager.createSmartPsiElementPointer(function);
    // Each type is rendered in the context of the function, which is the target of the change.
    myNewTypePresentation = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(function.getProject(), myNewType, function);
    myCurrentTypePresentation = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(function.getProject(), currentType, function);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    Function function = myFunction.getElement();
    // If the function was removed after the fix was created, invoking it does nothing.
    if (function == null) {
      return;
    }
    PhpChangeReturnTypeQuickFix.changeReturnType(function, myNewType);
  }

  @NotNull
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getText() {
    return PhpBundle.message("quickfix.strict.type.checking.change.return.type.name", myCurrentTypePresentation, myNewTypePresentation);
  }

  @NotNull
  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) String getFamilyName() {
    return PhpBundle.message("quickfix.strict.type.checking.change.return.type.family");
  }
}
