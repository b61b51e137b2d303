// Stand-in for the IDE platform's BasePsiNode: a project-view node over a PSI element.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePsiNode<T extends PsiElement> extends AbstractTreeNode<T> {
  private final ViewSettings mySettings;

  protected BasePsiNode(Project project, @NotNull T value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public ViewSettings getSettings() { return mySettings; }

  protected void updateImpl(@NotNull PresentationData data) {
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    T value = getValue();
    if (value == null || !value.isValid()) return;
    if (value instanceof PsiNamedElement) presentation.setPresentableText(((PsiNamedElement)value).getName());
    updateImpl(presentation);
  }

  public @Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    T value = getValue();
    return value == null || value.getContainingFile() == null ? null : value.getContainingFile().getVirtualFile();
  }
}
