// Stand-in for the IDE platform's PsiFileNode: a project-view node of a file (a leaf unless the file is an archive).
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

public class PsiFileNode extends BasePsiNode<PsiFile> {
  public PsiFileNode(Project project, @NotNull PsiFile value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() { return Collections.emptyList(); }

  @Override
  public @org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    PsiFile file = getValue();
    return file == null ? null : file.getVirtualFile();
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    data.setPresentableText(getValue().getName());
  }
}
