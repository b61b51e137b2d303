// Stand-in for the IDE platform's RefElement: a reference graph node for a PSI element, with the references into and out of it.
package com.intellij.codeInspection.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface RefElement extends RefEntity {
  @Nullable RefModule getModule();

  PsiElement getPsiElement();

  SmartPsiElementPointer<?> getPointer();

  boolean isReachable();

  boolean isReferenced();

  @NotNull Collection<RefElement> getOutReferences();

  @NotNull Collection<RefElement> getInReferences();

  boolean isEntry();

  boolean isPermanentEntry();

  @Nullable RefElement getContainingEntry();

  boolean isInitialized();

  boolean isSuppressed(String @NotNull ... toolIds);
}
