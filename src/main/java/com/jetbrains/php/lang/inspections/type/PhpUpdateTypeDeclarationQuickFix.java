/*
 * Quick fix that rewrites a PHP type declaration to a given new type. The declaration is passed to
 * the base class at construction and comes back as startElement in invoke, where it is updated in
 * place. getText shows the new type, so the user sees the result before applying it.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpUpdateTypeDeclarationQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * The replacement type, shown through toString in the fix text and written into the declaration
   * by invoke.
   */
  private final PhpType myNewType;

  public PhpUpdateTypeDeclarationQuickFix(final PhpTypeDeclaration typeDeclaration, final PhpType newType) {
    super(typeDeclaration);
    myNewType = newType;
  }

  @IntentionFamilyName
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("inspection.php.redundant.type.in.union.type.fix.name");
  }

  @NotNull
  @Override
  public String getText() {
    return PhpBundle.message("quickfix.change.type", myNewType.toString());
  }

  @Override
  public void invoke(@NotNull final Project project,
                     @NotNull final PsiFile file,
                     @Nullable final Editor editor,
                     @NotNull final PsiElement startElement,
                     @NotNull final PsiElement endElement) {
    // The cast targets the implementation class, whose update method does the rewrite; an element
    // of any other class is left unchanged.
    final PhpTypeDeclarationImpl typeDeclaration = ObjectUtils.tryCast(startElement, PhpTypeDeclarationImpl.class);
    if (typeDeclaration == null) {
      return;
    }
    typeDeclaration.update(myNewType);
  }
}
