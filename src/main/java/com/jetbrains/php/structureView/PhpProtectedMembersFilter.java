/*
 * Hides protected class members in the structure view. Because the filter is reverted, its toggle
 * reads as showing protected members, and they are removed while it is off.
 */
package com.jetbrains.php.structureView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;

import org.jetbrains.annotations.NotNull;

public class PhpProtectedMembersFilter implements Filter {
  @Override
  public boolean isVisible(TreeElement treeNode) {
    if (treeNode instanceof PhpStructureViewTreeElement) {
      PhpStructureViewTreeElement element = (PhpStructureViewTreeElement)treeNode;
      // Only PSI elements that are class members are tested. Every other node is kept, including
      // nodes of other tree element types.
      if (element.getPsiElement() instanceof PhpClassMember) {
        PhpModifier modifier = ((PhpClassMember)element.getPsiElement()).getModifier();
        // Members that are not protected pass. Private ones are left to the separate
        // private-members filter.
        return !modifier.isProtected();
      }
    }
    return true;
  }

  /**
   * With this set to true, the toggle's selected state shows protected members rather than hiding
   * them.
   */
  @Override
  public boolean isReverted() {
    return true;
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return new ActionPresentationData(PhpBundle.message("show.protected.members"), null,
                                      AllIcons.Nodes.C_protected);
  }

  @Override
  public @NotNull String getName() {
    return PhpBundle.message("show.protected.members");
  }
}
