// Stand-in for the IDE platform's EntryPointsManager: the elements that the unused-declaration analysis treats as used.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class EntryPointsManager implements Disposable {
  public static @NotNull EntryPointsManager getInstance(@NotNull Project project) {
    return project.getService(EntryPointsManager.class);
  }

  /** The project's own entry points (the project service), as opposed to those of one analysis run. */
  public static @NotNull EntryPointsManager getProjectInstance(@NotNull Project project) {
    return project.getService(EntryPointsManager.class);
  }

  public abstract void resolveEntryPoints(@NotNull RefManager manager);

  public abstract void addEntryPoint(@NotNull RefElement newEntryPoint, boolean isPersistent);

  public abstract void removeEntryPoint(@NotNull RefElement anEntryPoint);

  public abstract RefElement @NotNull [] getEntryPoints(RefManager refManager);

  public abstract void cleanup();

  public abstract boolean isAddNonJavaEntries();

  public abstract void configureAnnotations();

  public abstract boolean isEntryPoint(@NotNull PsiElement element);

  public abstract boolean isImplicitWrite(@NotNull PsiElement element);
}
