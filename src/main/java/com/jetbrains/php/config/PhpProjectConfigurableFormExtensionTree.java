package com.jetbrains.php.config;

import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;

/**
 * The extension tree of the PHP Runtime tab. Core extensions cannot be left out of a PHP binary,
 * so they stay checked.
 */
class PhpProjectConfigurableFormExtensionTree extends CheckboxTree {
  final PhpProjectConfigurableForm form;

  PhpProjectConfigurableFormExtensionTree(PhpProjectConfigurableForm form, CheckboxTreeCellRenderer renderer, CheckedTreeNode root) {
    super(renderer, root);
    this.form = form;
  }

  @Override
  protected void onNodeStateChanged(CheckedTreeNode node) {
    if (!node.isChecked() && PhpProjectConfigurableFormCoreExtensionListener.isCoreExtension(node)) {
      node.setChecked(true);
    }
  }
}
