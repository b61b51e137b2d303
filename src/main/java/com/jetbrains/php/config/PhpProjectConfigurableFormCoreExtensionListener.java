package com.jetbrains.php.config;

import com.intellij.ui.CheckboxTreeListener;
import com.intellij.ui.CheckedTreeNode;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the note on core extensions while the user tries to leave one out.
 */
class PhpProjectConfigurableFormCoreExtensionListener implements CheckboxTreeListener {
  final PhpProjectConfigurableForm form;

  PhpProjectConfigurableFormCoreExtensionListener(PhpProjectConfigurableForm form) {
    this.form = form;
  }

  @Override
  public void nodeStateChanged(@NotNull CheckedTreeNode node) {
    this.form.myExtensionsValidationLabel.setVisible(isCoreExtension(node));
  }

  static boolean isCoreExtension(@NotNull CheckedTreeNode node) {
    if (!node.isLeaf()) return false;
    Map<String, PhpExtensionsManager.ExtensionCategory> categories = PhpProjectConfigurableForm.getExtensionToCategory();
    return categories.get(String.valueOf(node.getUserObject())) == PhpExtensionsManager.ExtensionCategory.CORE;
  }
}
