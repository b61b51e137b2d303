package com.jetbrains.php.config.library;

import com.intellij.ide.projectView.impl.nodes.SyntheticLibraryElementNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises the project-view nodes of PHP libraries among the external libraries.
 */
public final class PhpExternalLibrariesNodePatcher {
  private PhpExternalLibrariesNodePatcher() {
  }

  /**
   * The node as a library node when it shows a PHP library (include paths, stubs, Composer vendors), else null.
   */
  public static @Nullable SyntheticLibraryElementNode getAsPhpLibraryNode(@Nullable AbstractTreeNode<?> node) {
    // A null node also fails the instanceof check and gives null.
    if (!(node instanceof SyntheticLibraryElementNode)) {
      return null;
    }
    // Synthetic libraries of other kinds are not PHP libraries.
    return node.getValue() instanceof PhpSyntheticLibrary ? (SyntheticLibraryElementNode)node : null;
  }
}
