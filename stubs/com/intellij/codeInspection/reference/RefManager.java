// Stand-in for the IDE platform's RefManager: the reference graph of a global inspection run.
package com.intellij.codeInspection.reference;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.lang.RefManagerExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefManager {
  void iterate(@NotNull RefVisitor visitor);

  @Nullable AnalysisScope getScope();

  @NotNull Project getProject();

  @NotNull RefEntity getRefProject();

  @Nullable RefElement getReference(@Nullable PsiElement elem);

  @Nullable RefEntity getReference(@Nullable String type, @Nullable String fqName);

  default @Nullable RefFile getReference(@Nullable PsiFile file) { return (RefFile)getReference((PsiElement)file); }

  @NotNull GlobalInspectionContext getContext();

  <T> @Nullable T getExtension(@NotNull Key<T> key);

  @Nullable String getType(@NotNull RefEntity ref);

  @NotNull RefEntity getRefinedElement(@NotNull RefEntity ref);

  boolean belongsToScope(@Nullable PsiElement psiElement);

  @Nullable String getQualifiedName(@Nullable RefEntity refEntity);

  boolean isDeclarationsFound();

  default boolean isOfflineView() { return false; }

  /** Removes the node and the nodes it owns from the graph, collecting each removed node. */
  void removeRefElement(@NotNull RefElement refElement, @NotNull java.util.List<? super RefElement> deletedRefs);

  /** The node as an element of an exported report (its type, name and line), or null for nodes that cannot be exported. */
  default @Nullable org.jdom.Element export(@NotNull RefEntity refEntity) { return null; }
}
