// Stand-in for the IDE platform's LocalQuickFixOnPsiElement: a fix bound to the elements it was made for.
package com.intellij.codeInspection;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  protected final SmartPsiElementPointer<PsiElement> myStartElement;
  protected final SmartPsiElementPointer<PsiElement> myEndElement;

  protected LocalQuickFixOnPsiElement(@NotNull PsiElement element) {
    this(element, element);
  }

  public LocalQuickFixOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    SmartPointerManager manager = SmartPointerManager.getInstance(startElement.getProject());
    myStartElement = manager.createSmartPsiElementPointer(startElement);
    myEndElement = startElement == endElement ? myStartElement : manager.createSmartPsiElementPointer(endElement);
  }

  @Override
  public @IntentionName @NotNull String getName() { return getText(); }

  public abstract @IntentionName @NotNull String getText();

  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    return true;
  }

  public PsiElement getStartElement() { return myStartElement.getElement(); }

  public PsiElement getEndElement() { return myEndElement.getElement(); }

  public boolean isAvailable() {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    if (start == null || end == null || !start.isValid() || !end.isValid()) return false;
    PsiFile file = start.getContainingFile();
    return file != null && isAvailable(start.getProject(), file, start, end);
  }

  @Override
  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    applyFix();
  }

  public void applyFix() {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    if (start == null || end == null || !start.isValid() || !end.isValid()) return;
    PsiFile file = start.getContainingFile();
    if (file == null || !isAvailable(start.getProject(), file, start, end)) return;
    invoke(start.getProject(), file, start, end);
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile psiFile, @NotNull PsiElement startElement, @NotNull PsiElement endElement);
}
