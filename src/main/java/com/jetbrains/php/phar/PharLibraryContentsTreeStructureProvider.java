/*
 * Reshapes the project tree so PHAR archives can be browsed and are grouped with the PHP library.
 * Under the external-libraries node, the synthetic library named "PHARS" is removed and its files
 * are folded into the "PHP" named library node. Under any other parent, file nodes for archives on
 * an ordinary file system are replaced by PsiPharFileNode. getData then maps a selection made
 * wholly of those nodes to directories of PharFileSystem, so usage searches can target archive
 * contents.
 */
package com.jetbrains.php.phar;

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter;
import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesNode;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElement;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElementNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.usages.UsageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PharLibraryContentsTreeStructureProvider implements TreeStructureProvider, DumbAware {
  @NotNull
  @Override
  public Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                                @NotNull Collection<AbstractTreeNode<?>> children,
                                                ViewSettings settings) {
    Project project = parent.getProject();
    // With no project there is nothing to resolve against, so the children pass through unchanged.
    if (project == null) {
      return children;
    }
    if (parent instanceof ExternalLibrariesNode) {
      return filterLibraryNodes(children, project);
    }
    List<AbstractTreeNode<?>> refreshedChildren = new ArrayList<>(children.size());
    for (AbstractTreeNode<?> child : children) {
      // A PHAR root whose PSI file is null is left out of the result rather than kept as a plain
      // file node.
      if (isPharRoot(child)) {
        final PsiFile value = ((PsiFileNode)child).getValue();
        if (value != null) {
          refreshedChildren.add(new PsiPharFileNode(child.getProject(), value, ((PsiFileNode)child).getSettings()));
        }
      }
      else {
        refreshedChildren.add(child);
      }
    }
    return refreshedChildren;
  }

  private static boolean isPharRoot(AbstractTreeNode<?> child) {
    if (!(child instanceof PsiFileNode)) {
      return false;
    }
    PsiFileNode psiFileNode = (PsiFileNode)child;
    VirtualFile file = psiFileNode.getVirtualFile();
    // Files already served by PharFileSystem are entries inside an archive, so only the archive
    // file itself on its host file system gets wrapped.
    return file != null && PharFileType.isPhar(file) && file.getFileSystem() != PharFileSystem.getInstance();
  }

  private static Collection<AbstractTreeNode<?>> filterLibraryNodes(Collection<AbstractTreeNode<?>> children, Project project) {
    List<AbstractTreeNode<?>> result = new ArrayList<>(children.size());
    SyntheticLibraryElementNode pharLibrary = null;
    for (AbstractTreeNode<?> child : children) {
      // Only the first node named "PHARS" is taken; the loop stops there.
      if (child instanceof SyntheticLibraryElementNode && "PHARS".equals(child.getName())) {
        pharLibrary = (SyntheticLibraryElementNode)child;
        break;
      }
    }
    // Without a PHAR library the original collection is returned as is, not a copy.
    if (pharLibrary == null) {
      return children;
    }
    // Merge the phar library into the PHP library node
    for (AbstractTreeNode<?> child : children) {
      // Each "PHP" node is rebuilt as an anonymous subclass; if its value is null, that node is
      // dropped. If no "PHP" node exists, the PHAR library still disappears from the list.
      if (child instanceof NamedLibraryElementNode && "PHP".equals(child.getName())) {
        NamedLibraryElementNode lib = (NamedLibraryElementNode)child;
        // Copied into a local variable so the anonymous class can capture it.
        SyntheticLibraryElementNode finalPharLibrary = pharLibrary;
        final NamedLibraryElement value = lib.getValue();
        if (value != null) {
          result.add(new NamedLibraryElementNode(project, value, lib.getSettings()) {
            @Override
            public boolean contains(@NotNull VirtualFile file) {
              if (super.contains(file)) {
                return true;
              }

              final Project localProject = getProject();
              if (localProject != null) {
                final ProjectFileIndex index = ProjectRootManager.getInstance(localProject).getFileIndex();
                final VirtualFile baseDir = localProject.getBaseDir();
                // A file in project content under the base directory is never claimed by this
                // node, even when the PHAR library contains it.
                if (index.isInContent(file) && baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false)) {
                  return false;
                }
              }
              return finalPharLibrary.contains(file);
            }

            // Navigation goes to the original node, so the rebuilt node behaves like the library
            // node it replaced.
            @Override
            public boolean canNavigate() {
              return lib.canNavigate();
            }

            @Override
            public void navigate(boolean requestFocus) {
              lib.navigate(requestFocus);
            }

            @Override
            public String getNavigateActionText(boolean focus) {
              return lib.getNavigateActionText(focus);
            }
          });
        }
      }
      else if (pharLibrary != child) {
        result.add(child);
      }
    }
    return result;
  }

  @Nullable
  @Override
  public Object getData(@NotNull Collection<AbstractTreeNode<?>> selected, @NotNull String dataId) {
    // Only usage targets are supplied; every other data key yields null.
    if (UsageView.USAGE_TARGETS_KEY.is(dataId)) {
      List<PsiDirectory> dirs = new ArrayList<>();
      PharFileSystem fs = PharFileSystem.getInstance();
      PsiManager manager = null;
      for (AbstractTreeNode<?> node : selected) {
        // All or nothing: one node that is not a PsiPharFileNode, or that cannot be resolved
        // below, makes the whole selection yield null.
        if (!(node instanceof PsiPharFileNode)) {
          return null;
        }
        PsiFile localPsiFile = ((PsiPharFileNode)node).getValue();
        if (localPsiFile == null) {
          return null;
        }
        VirtualFile localFile = localPsiFile.getVirtualFile();
        if (localFile == null) {
          return null;
        }
        // The same path is looked up in PharFileSystem, where the archive resolves as a directory.
        VirtualFile pharFile = fs.findFileByPath(localFile.getPath());
        if (pharFile == null) {
          return null;
        }
        // The PsiManager is taken from the first node's project and reused for the rest of the
        // selection.
        if (manager == null) {
          Project project = node.getProject();
          if (project == null) {
            return null;
          }
          manager = PsiManager.getInstance(project);
        }
        PsiDirectory pharDir = manager.findDirectory(pharFile);
        if (pharDir == null) {
          return null;
        }
        dirs.add(pharDir);
      }
      // An empty selection gives an empty array to convert.
      PsiDirectory[] dirsArray = dirs.toArray(PsiDirectory.EMPTY_ARRAY);
      return PsiElement2UsageTargetAdapter.convert(dirsArray);
    }
    return null;
  }
}
