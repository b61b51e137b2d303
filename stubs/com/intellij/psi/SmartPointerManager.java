// Stand-in for the IDE platform's SmartPointerManager: creates pointers to PSI elements of a project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartPointerManager {
  private static final Map<Project, SmartPointerManager> ourManagers = new WeakHashMap<>();
  private final Project myProject;

  protected SmartPointerManager(@NotNull Project project) { myProject = project; }

  public static @NotNull SmartPointerManager getInstance(@NotNull Project project) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(project, SmartPointerManager::new);
    }
  }

  public static <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return createSmartPsiElementPointer(element, element.getContainingFile());
  }

  public <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element, @Nullable PsiFile containingFile) {
    Project project = myProject;
    com.intellij.openapi.editor.Document document = containingFile == null ? null : PsiDocumentManager.getInstance(project).getDocument(containingFile);
    com.intellij.openapi.editor.RangeMarker marker = document == null ? null : document.createRangeMarker(element.getTextRange());
    return new SmartPsiElementPointer<>() {
      /**
       * The element, or once its part of the file was parsed again or it was replaced, the innermost element of its class that holds
       * its range now (a replacement may have text before it, as a qualified call for a plain one).
       */
      @Override
      public @Nullable E getElement() {
        if (element.isValid()) return element;
        if (marker == null || !marker.isValid() || !containingFile.isValid()) return null;
        com.intellij.openapi.util.TextRange range = new com.intellij.openapi.util.TextRange(marker.getStartOffset(), marker.getEndOffset());
        for (PsiElement e = containingFile.findElementAt(marker.getStartOffset()); e != null && !(e instanceof PsiFile); e = e.getParent()) {
          if (e.getClass() == element.getClass() && e.getTextRange().contains(range)) {
            @SuppressWarnings("unchecked") E found = (E)e;
            return found;
          }
        }
        return null;
      }

      @Override
      public @Nullable PsiFile getContainingFile() { return containingFile; }

      @Override
      public @NotNull Project getProject() { return project; }
    };
  }

  public @NotNull SmartPsiFileRange createSmartPsiFileRangePointer(@NotNull PsiFile file, @NotNull com.intellij.openapi.util.TextRange range) {
    Project project = myProject;
    return new SmartPsiFileRange() {
      @Override
      public @Nullable PsiFile getElement() { return file.isValid() ? file : null; }

      @Override
      public @Nullable PsiFile getContainingFile() { return file; }

      @Override
      public @NotNull Project getProject() { return project; }

      @Override
      public @Nullable com.intellij.openapi.util.Segment getRange() { return file.isValid() ? range : null; }
    };
  }

  public void removePointer(@NotNull SmartPsiElementPointer<?> pointer) { }
}
