package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fix that edits nothing: it opens the file of another element (the duplicate, the cause, the rewriting
 * expression) and goes to it, with an optional hint that says why. As an intention (on annotations) it moves the
 * editor's caret to the element when the element is in the edited file.
 */
public class PhpNavigateToElementQuickFix implements LocalQuickFix, IntentionAction {
  /**
   * A smart pointer follows the element across edits. It yields null once the element is gone.
   */
  private final SmartPsiElementPointer<PsiElement> myElement;
  private final @Nls String myName;
  private final @Nullable @NlsContexts.HintText String myHint;

  public PhpNavigateToElementQuickFix(@NotNull PsiElement element, @NotNull @Nls String name) {
    this(element, name, null);
  }

  public PhpNavigateToElementQuickFix(@NotNull PsiElement element, @NotNull @Nls String name, @Nullable @NlsContexts.HintText String hint) {
    myElement = SmartPointerManager.createPointer(element);
    myName = name;
    myHint = hint;
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return myName;
  }

  /** The hint shown at the element once there, or null. */
  public @Nullable String getHint() {
    return myHint;
  }

  /** The element this fix goes to, or null once it is gone. */
  public @Nullable PsiElement getElement() {
    return myElement.getElement();
  }

  @Override
  public @Nls @NotNull String getText() {
    return myName;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = myElement.getElement();
    return element != null && element.isValid();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = myElement.getElement();
    if (element == null || !element.isValid()) return;
    // In the edited file, only the caret moves. Any other file is opened and navigated to.
    if (editor != null && element.getContainingFile() == file) {
      editor.getCaretModel().moveToOffset(element.getTextOffset());
    }
    else {
      navigate(project, element);
    }
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = myElement.getElement();
    navigate(project, element);
  }

  private static void navigate(@NotNull Project project, @Nullable PsiElement element) {
    if (element == null || !element.isValid()) return;
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    if (virtualFile != null) {
      // The file is opened with focus before navigating, so the jump happens in a visible editor.
      FileEditorManager.getInstance(project).openFile(virtualFile, true);
    }
    // The navigation element may differ from the element itself. Nothing happens when it cannot
    // navigate.
    PsiElement target = element.getNavigationElement();
    if (target instanceof Navigatable && ((Navigatable)target).canNavigate()) {
      ((Navigatable)target).navigate(true);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // Nothing is edited, and opening editors and moving the caret should not happen inside a write
    // action.
    return false;
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // Null means no file is made writable, so no read-only prompt appears for a fix that changes
    // nothing.
    return null;
  }
}
