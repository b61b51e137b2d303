// Stand-in for the IDE platform's NamedLibraryElementNode: the project-view node of a named library, its roots as children.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NamedLibraryElementNode extends AbstractTreeNode<NamedLibraryElement> {
  private final ViewSettings mySettings;

  public NamedLibraryElementNode(Project project, @NotNull NamedLibraryElement value, ViewSettings viewSettings) {
    super(project, value);
    mySettings = viewSettings;
  }

  public ViewSettings getSettings() { return mySettings; }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    Project project = getProject();
    if (project == null) return children;
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile root : getValue().getRoots()) {
      if (!root.isValid()) continue;
      if (root.isDirectory()) {
        PsiDirectory directory = psiManager.findDirectory(root);
        if (directory != null) children.add(new PsiDirectoryNode(project, directory, mySettings));
      }
      else {
        PsiFile file = psiManager.findFile(root);
        if (file != null) children.add(new PsiFileNode(project, file, mySettings));
      }
    }
    return children;
  }

  /** Whether the file lies under one of the library's roots. */
  public boolean contains(@NotNull VirtualFile file) {
    for (VirtualFile root : getValue().getRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  /** A library node opens no editor here. */
  public boolean canNavigate() { return false; }

  public void navigate(boolean requestFocus) { }

  public @Nullable String getNavigateActionText(boolean focus) { return null; }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText(getValue().getName());
  }
}
