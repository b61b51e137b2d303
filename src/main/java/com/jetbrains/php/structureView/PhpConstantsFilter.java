/*
 * Structure-view filter that hides constants, both class constants (a Field with isConstant) and
 * Constant elements, while every other node stays visible, including nodes that are not
 * PhpStructureViewTreeElement. Because isReverted returns true, the platform applies this hiding
 * when the "show constants" option is off.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpConstantsFilter implements Filter {
  @Override
  public boolean isVisible(TreeElement treeNode) {
    if (treeNode instanceof PhpStructureViewTreeElement) {
      PsiElement psiElement = ((PhpStructureViewTreeElement)treeNode).getPsiElement();

      // A Field that is not a constant falls through to the final return true, so only constant
      // fields are hidden.
      if (psiElement instanceof Field) {
        if (((Field)psiElement).isConstant()) {
          return false;
        }
      }
      else if (psiElement instanceof Constant) {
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
    return new ActionPresentationData(PhpBundle.message("show.constants"), null, PhpIcons.CONSTANT);
  }

  @Override
  public @NotNull String getName() {
    return PhpBundle.message("show.constants");
  }
}
