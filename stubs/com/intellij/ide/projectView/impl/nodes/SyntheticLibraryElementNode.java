// Stand-in for the IDE platform's SyntheticLibraryElementNode: the project-view node of an additional library, its roots as children.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SyntheticLibraryElementNode extends AbstractTreeNode<SyntheticLibrary> {
  private final ViewSettings mySettings;

  public SyntheticLibraryElementNode(@NotNull Project project, @NotNull SyntheticLibrary library, ViewSettings settings) {
    super(project, library);
    mySettings = settings;
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    List<AbstractTreeNode<?>> children = new ArrayList<>();
    Project project = getProject();
    if (project == null) return children;
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile root : getValue().getSourceRoots()) {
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

  /** Whether the file lies under one of the library's source roots. */
  public boolean contains(@NotNull VirtualFile file) {
    // Excluded roots and exclusion conditions are ignored here; SyntheticLibrary.contains takes
    // them into account.
    for (VirtualFile root : getValue().getSourceRoots()) {
      if (com.intellij.openapi.vfs.VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    SyntheticLibrary library = getValue();
    if (library instanceof ItemPresentation) {
      presentation.setPresentableText(((ItemPresentation)library).getPresentableText());
      presentation.setIcon(((ItemPresentation)library).getIcon(false));
    }
  }
}
