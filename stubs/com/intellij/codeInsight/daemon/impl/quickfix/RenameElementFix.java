// Stand-in for the IDE platform's RenameElementFix: renames an element, to a given name or through the rename dialog.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameElementFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myNewName;

  public RenameElementFix(@NotNull PsiNamedElement element) {
    this(element, null);
  }

  public RenameElementFix(@NotNull PsiNamedElement element, @Nullable String newName) {
    super(element);
    myNewName = newName;
  }

  @Override
  public @NotNull String getText() {
    return myNewName == null ? "Rename..." : "Rename to '" + myNewName + "'";
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Rename element";
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    if (myNewName != null) {
      PsiElementRenameHandler.rename(startElement, project, startElement, editor, myNewName);
    }
    else {
      PsiElementRenameHandler.invoke(startElement, project, startElement, editor);
    }
  }
}
