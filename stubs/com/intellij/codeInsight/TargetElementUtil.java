// Stand-in for the IDE platform's TargetElementUtil: finds the reference or declaration at the caret.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TargetElementUtil {
  public static final int REFERENCED_ELEMENT_ACCEPTED = 0x01;
  public static final int ELEMENT_NAME_ACCEPTED = 0x02;
  public static final int LOOKUP_ITEM_ACCEPTED = 0x08;

  /**
   * New instance per call; the platform returns a single application service.
   */
  public static @NotNull TargetElementUtil getInstance() { return new TargetElementUtil(); }

  public static @Nullable PsiReference findReference(@NotNull Editor editor) {
    return findReference(editor, editor.getCaretModel().getOffset());
  }

  /** The reference at the offset, or just before it when the offset ends one. */
  public static @Nullable PsiReference findReference(@NotNull Editor editor, int offset) {
    PsiFile file = file(editor);
    if (file == null) return null;
    PsiReference reference = referenceAt(file, offset);
    if (reference == null && offset > 0) reference = referenceAt(file, offset - 1);
    return reference;
  }

  /** The reference of the innermost element at the offset that has one. */
  private static @Nullable PsiReference referenceAt(@NotNull PsiFile file, int offset) {
    for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      PsiReference reference = element.getReference();
      if (reference != null) return reference;
    }
    return null;
  }

  public static @Nullable PsiElement findTargetElement(@NotNull Editor editor, int flags) {
    return findTargetElement(editor, flags, editor.getCaretModel().getOffset());
  }

  /** What the reference at the offset resolves to, or the declaration whose name is at the offset (as the flags allow). */
  public static @Nullable PsiElement findTargetElement(@NotNull Editor editor, int flags, int offset) {
    if ((flags & REFERENCED_ELEMENT_ACCEPTED) != 0) {
      PsiReference reference = findReference(editor, offset);
      if (reference != null) {
        PsiElement resolved = reference.resolve();
        if (resolved != null) return resolved;
      }
    }
    if ((flags & ELEMENT_NAME_ACCEPTED) != 0) {
      PsiFile file = file(editor);
      if (file == null) return null;
      for (int at : new int[]{offset, offset - 1}) {
        if (at < 0) continue;
        PsiElement leaf = file.findElementAt(at);
        PsiElement parent = leaf == null ? null : leaf.getParent();
        if (parent instanceof PsiNameIdentifierOwner && ((PsiNameIdentifierOwner)parent).getNameIdentifier() == leaf) return parent;
        if (parent instanceof PsiNamedElement && leaf.getText().equals(((PsiNamedElement)parent).getName())) return parent;
      }
    }
    return null;
  }

  private static @Nullable PsiFile file(@NotNull Editor editor) {
    Project project = editor.getProject();
    return project == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
  }
}
