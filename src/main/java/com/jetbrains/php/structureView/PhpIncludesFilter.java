/*
 * Structure-view filter that hides Include elements and leaves every other node visible, including
 * nodes of other tree-element types. It is reverted, so the hiding applies while its "show
 * includes" option is off, and one bundle message serves as both its label and its name.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.psi.elements.Include;

import org.jetbrains.annotations.NotNull;

public class PhpIncludesFilter implements Filter {

  @Override
  public boolean isVisible(final TreeElement treeNode) {
    if (treeNode instanceof PhpStructureViewTreeElement) {
      if(((PhpStructureViewTreeElement)treeNode).getPsiElement() instanceof Include) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isReverted() {
    return true;
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return new ActionPresentationData(PhpBundle.message("show.includes"), null, PhpIcons.INCLUDE);
  }

  @Override
  public @NotNull String getName() {
    return PhpBundle.message("show.includes");
  }
}
