// Stand-in for the IDE platform's RefManagerExtension: a language's part of the reference graph.
package com.intellij.codeInspection.lang;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface RefManagerExtension<T> {
  @NotNull Key<T> getID();

  @NotNull Collection<Language> getLanguages();

  void iterate(@NotNull RefVisitor visitor);

  void cleanup();

  void removeReference(@NotNull RefElement refElement);

  @Nullable RefElement createRefElement(@NotNull PsiElement psiElement);

  @Nullable RefEntity getReference(@Nullable String type, @Nullable String fqName);

  @Nullable String getType(@NotNull RefEntity entity);

  @NotNull RefEntity getRefinedElement(@NotNull RefEntity ref);

  void visitElement(@NotNull PsiElement element);

  @Nullable String getGroupName(@NotNull RefEntity entity);

  boolean belongsToScope(@NotNull PsiElement psiElement);

  void export(@NotNull RefEntity refEntity, @NotNull Element element);

  void onEntityInitialized(@NotNull RefElement refEntity, @NotNull PsiElement psiElement);

  default void markExternalReferencesProcessed(@NotNull RefElement file) { }

  default boolean shouldProcessExternalFile(@NotNull com.intellij.psi.PsiFile file) { return false; }

  /** The named element whose node holds the element's node in the graph view, if the language has one. */
  default @Nullable com.intellij.psi.PsiNamedElement getElementContainer(@NotNull PsiElement psiElement) { return null; }
}
