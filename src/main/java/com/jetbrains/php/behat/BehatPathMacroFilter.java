/*
 * Keeps path macros out of the behat_path and configuration_file_path attributes, but only on
 * behat_by_interpreter elements; every other attribute gets false.
 */
package com.jetbrains.php.behat;

import com.intellij.openapi.application.PathMacroFilter;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

final class BehatPathMacroFilter extends PathMacroFilter {

  @Override
  public boolean skipPathMacros(@NotNull Attribute attribute) {
    final Element parent = attribute.getParent();
    if ("behat_by_interpreter".equals(parent.getName())) {
      final String attributeName = attribute.getName();
      // Matching is by exact names, so behat_path on a BehatSettings element is not skipped here.
      return "behat_path".equals(attributeName) || "configuration_file_path".equals(attributeName);
    }
    return false;
  }
}
