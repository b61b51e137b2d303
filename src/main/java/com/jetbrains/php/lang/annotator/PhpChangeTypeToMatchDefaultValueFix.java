/*
 * Abstract quick fix that sets a declaration's type to a stored target type. Subclasses supply the
 * label, the family name and the lookup from the start element to the type declaration owner.
 * invoke then calls updateType on that owner.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpChangeTypeToMatchDefaultValueFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * myType is the type written by invoke. myOldType is only stored here and is exposed to
   * subclasses as a protected field.
   */
  protected final PhpType myType;
  protected final PhpType myOldType;

  public PhpChangeTypeToMatchDefaultValueFix(@Nullable PsiElement element, @NotNull PhpType oldType, @NotNull PhpType type) {
    super(element);
    myType = type;
    myOldType = oldType;
  }

  @Override
  public abstract @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText();

  @Override
  public abstract @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName();

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    PhpTypeDeclarationOwner<PhpTypeDeclaration> typeDeclarationOwner = getTypeDeclarationOwner(startElement);
    // Subclasses return null when no owner is found for the start element, and the fix then makes
    // no change.
    if (typeDeclarationOwner == null) {
      return;
    }

    typeDeclarationOwner.updateType(myType);
  }

  abstract protected @Nullable PhpTypeDeclarationOwner<PhpTypeDeclaration> getTypeDeclarationOwner(@NotNull PsiElement startElement);
}
