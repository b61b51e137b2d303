package com.jetbrains.php.config;

import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JTree;

/**
 * Renders the extension tree: categories in bold, extensions by name.
 */
class PhpProjectConfigurableFormExtensionTreeRenderer extends CheckboxTree.CheckboxTreeCellRenderer {
  final PhpProjectConfigurableForm form;

  PhpProjectConfigurableFormExtensionTreeRenderer(PhpProjectConfigurableForm form) {
    this.form = form;
  }

  @Override
  public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    if (!(value instanceof CheckedTreeNode)) return;
    Object userObject = ((CheckedTreeNode)value).getUserObject();
    String text = String.valueOf(userObject);
    getTextRenderer().append(text, leaf ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
  }
}
