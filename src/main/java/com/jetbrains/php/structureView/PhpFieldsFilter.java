/*
 * Structure-view filter that hides non-constant fields (properties), while constant fields and all
 * other elements remain visible. It is reverted, so it takes effect when "show properties" is off.
 * Together with the constants filter it splits Field elements by isConstant, with each filter
 * hiding one side.
 */
package com.jetbrains.php.structureView;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.lang.psi.elements.Field;

import org.jetbrains.annotations.NotNull;

public class PhpFieldsFilter implements Filter {

  @Override
  public boolean isVisible(TreeElement treeNode) {
    if (treeNode instanceof PhpStructureViewTreeElement) {
      if(((PhpStructureViewTreeElement)treeNode).getPsiElement() instanceof Field) {
        Field field = (Field)((PhpStructureViewTreeElement)treeNode).getPsiElement();
        // Class constants are Field instances too, so returning true leaves them to the constants
        // filter.
        if(field.isConstant()) {
          return true;
        }
        return false;
      }
      return true;
    }
    return true;
  }

  @Override
  public boolean isReverted() {
    return true;
  }

  @Override
  public @NotNull ActionPresentation getPresentation() {
    return new ActionPresentationData(PhpBundle.message("show.properties"), null, PhpIcons.FIELD);
  }

  @Override
  public @NotNull String getName() {
    return PhpBundle.message("show.properties");
  }
}
