// Stand-in for the IDE platform's PsiDirectoryNode: a project-view node of a directory, its files and subdirectories as children.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiDirectoryNode extends BasePsiNode<PsiDirectory> {
  public PsiDirectoryNode(Project project, @NotNull PsiDirectory value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    // View settings such as flattened or hidden empty packages are ignored here, unlike the
    // platform.
    for (PsiDirectory directory : getValue().getSubdirectories()) children.add(new PsiDirectoryNode(getProject(), directory, getSettings()));
    for (PsiFile file : getValue().getFiles()) children.add(new PsiFileNode(getProject(), file, getSettings()));
    return children;
  }

  @Override
  public @Nullable VirtualFile getVirtualFile() {
    PsiDirectory directory = getValue();
    return directory == null ? null : directory.getVirtualFile();
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    data.setPresentableText(getValue().getName());
  }
}
