package com.jetbrains.php.phar;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

/**
 * Project-view node of a phar archive on the disk: a file node that opens into the archive's entries, read through
 * PharFileSystem.
 */
public class PsiPharFileNode extends PsiFileNode {
  public PsiPharFileNode(Project project, @NotNull PsiFile value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode<?>> getChildren() {
    Project project = getProject();
    VirtualFile file = getVirtualFile();
    PharFileSystem fs = PharFileSystem.getInstance();
    // The archive opened as a directory of its entries; an unreadable archive shows no children.
    VirtualFile pharRoot = project == null || file == null || fs == null ? null : fs.findFileByPath(file.getPath());
    PsiDirectory pharDir = pharRoot == null ? null : PsiManager.getInstance(project).findDirectory(pharRoot);
    if (pharDir == null) {
      return Collections.emptyList();
    }
    return new PsiDirectoryNode(project, pharDir, getSettings()).getChildren();
  }
}
