// Stand-in for the IDE platform's RenameInputValidator: checks a new name for the elements its pattern accepts (renameInputValidator
// extensions).
package com.intellij.refactoring.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

public interface RenameInputValidator {
  ExtensionPointName<RenameInputValidator> EP_NAME = ExtensionPointName.create("com.intellij.renameInputValidator");

  @NotNull ElementPattern<? extends PsiElement> getPattern();

  boolean isInputValid(@NotNull String newName, @NotNull PsiElement element, @NotNull ProcessingContext context);
}
