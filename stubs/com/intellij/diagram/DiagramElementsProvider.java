// Stand-in for the diagram plug-in's DiagramElementsProvider: elements related to a node (supers, implementations) to add.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

public interface DiagramElementsProvider<T> {
  /** PSI elements by name (unnamed ones by text). */
  Comparator<PsiElement> PSI_COMPARATOR =
    Comparator.comparing(e -> e instanceof PsiNamedElement && ((PsiNamedElement)e).getName() != null ? ((PsiNamedElement)e).getName() : e.getText());

  T @NotNull [] getElements(T element, @NotNull Project project);

  @NotNull String getHeaderName(T element, @NotNull Project project);

  @NotNull Comparator<? super T> getComparator();

  boolean isEnabledOn(T element);
}
