// Stand-in for the IDE platform's Location: a place in the project (a PSI element) that a test or run refers to.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Location<E extends PsiElement> {
  public static final String LOCATION = "Location";
  public static final com.intellij.openapi.actionSystem.DataKey<Location<?>> DATA_KEY = com.intellij.openapi.actionSystem.DataKey.create(LOCATION);
  /** The locations of a selection of several elements. */
  public static final com.intellij.openapi.actionSystem.DataKey<Location<?>[]> DATA_KEYS = com.intellij.openapi.actionSystem.DataKey.create("LocationArray");

  public abstract @NotNull E getPsiElement();

  public abstract @NotNull Project getProject();

  public @Nullable VirtualFile getVirtualFile() {
    PsiFile file = getPsiElement().getContainingFile();
    return file != null ? file.getVirtualFile() : null;
  }
}
