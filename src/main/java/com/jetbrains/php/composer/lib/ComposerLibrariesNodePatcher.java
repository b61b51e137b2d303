/*
 * Filters project-view children at two levels: under the external-libraries node it drops PHP
 * library nodes, and under a PHP library node it drops directory nodes. Both filters act only
 * while ComposerLibraryManager reports an update in progress, and otherwise they return the
 * children collection unchanged. Both ask the same manager query, isRootToAdd, so a pending root
 * is hidden at both levels.
 */
package com.jetbrains.php.composer.lib;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.ExternalLibrariesNode;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.library.PhpExternalLibrariesNodePatcher;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * While a Composer library is being created or updated, hides PHP library nodes whose source roots are all still
 * being added, and hides directory nodes of roots that are still being added, so that no empty entries are shown.
 */
public class ComposerLibrariesNodePatcher implements TreeStructureProvider, DumbAware {

  @Override
  public @NotNull Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                                         @NotNull Collection<AbstractTreeNode<?>> children,
                                                         ViewSettings settings) {
    // This is checked before the PHP-library test so the top-level libraries list is filtered per
    // library. A parent of any other kind falls through to the null check below, and its children
    // pass untouched.
    if (parent instanceof ExternalLibrariesNode) {
      return filterPhpLibIfEmpty(parent, children);
    }

    SyntheticLibraryElementNode parentNode = PhpExternalLibrariesNodePatcher.getAsPhpLibraryNode(parent);
    if (parentNode == null) {
      return children;
    }

    return filterComposerRoots(children, parentNode);
  }

  private static Collection<AbstractTreeNode<?>> filterPhpLibIfEmpty(AbstractTreeNode parent,
                                                                     Collection<AbstractTreeNode<?>> children) {
    // Without a project there is no library manager to ask, so nothing is filtered.
    Project project = parent.getProject();
    if (project == null) {
      return children;
    }
    ComposerLibraryManager libraryManager = ComposerLibraryManager.getInstance(project);
    if (!libraryManager.isUpdatingLibrary()) {
      return children;
    }
    return ContainerUtil.filter(children, child -> !isEmptyPhpLib(child, libraryManager));
  }

  /**
   * Returns true only when the node is a PHP library node holding a SyntheticLibrary and every
   * source root is pending. A library with no source roots passes the loop, counts as empty and is
   * hidden during an update. Example: with roots A and B where only A is pending, the loop returns
   * false at B.
   */
  private static boolean isEmptyPhpLib(AbstractTreeNode node, ComposerLibraryManager manager) {
    SyntheticLibraryElementNode libraryNode = PhpExternalLibrariesNodePatcher.getAsPhpLibraryNode(node);
    if (libraryNode == null) {
      return false;
    }
    Object nodeValue = node.getValue();
    if (!(nodeValue instanceof SyntheticLibrary)) {
      return false;
    }
    SyntheticLibrary syntheticLibrary = (SyntheticLibrary)nodeValue;
    Collection<VirtualFile> roots = syntheticLibrary.getSourceRoots();
    for (VirtualFile root : roots) {
      if (!manager.isRootToAdd(root)) {
        return false;
      }
    }
    return true;
  }

  private static @NotNull Collection<AbstractTreeNode<?>> filterComposerRoots(@NotNull Collection<AbstractTreeNode<?>> children, SyntheticLibraryElementNode parentNode) {
    Project project = parentNode.getProject();
    if (project == null) {
      return children;
    }
    ComposerLibraryManager libraryManager = ComposerLibraryManager.getInstance(project);
    if (!libraryManager.isUpdatingLibrary()) {
      return children;
    }
    return ContainerUtil.filter(children, child -> !isComposerRoot(child, libraryManager));
  }

  /**
   * Only directory nodes can be removed; files and other node kinds under the library are always
   * kept.
   */
  private static boolean isComposerRoot(AbstractTreeNode node, ComposerLibraryManager libraryManager) {
    if (!(node instanceof PsiDirectoryNode)) {
      return false;
    }
    VirtualFile file = ((PsiDirectoryNode)node).getVirtualFile();
    return libraryManager.isRootToAdd(file);
  }
}
