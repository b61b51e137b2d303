/*
 * Reports no relationships: every pair of elements gets null dependency info, and no content
 * categories are offered.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlRelationshipManager implements DiagramRelationshipManager<PsiElement> {
  /**
   * One empty array serves all calls, since an empty array has nothing in it to change.
   */
  private static final DiagramCategory[] CATEGORIES = new DiagramCategory[0];

  @Nullable
  @Override
  public DiagramRelationshipInfo getDependencyInfo(final PsiElement e1, final PsiElement e2, final DiagramCategory category) {
    return null;
  }

  @NotNull
  @Override
  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }
}
