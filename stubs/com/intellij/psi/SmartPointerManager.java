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
    return new SmartPsiElementPointer<>() {
      @Override
      public @Nullable E getElement() { return element.isValid() ? element : null; }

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
