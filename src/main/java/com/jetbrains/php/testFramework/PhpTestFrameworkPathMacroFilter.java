/*
 * Skips path macros for the executable_path and configuration_file_path attributes on
 * settings_by_sdk and configuration_by_sdk elements.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.application.PathMacroFilter;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class PhpTestFrameworkPathMacroFilter extends PathMacroFilter {
  @Override
  public boolean skipPathMacros(@NotNull Attribute attribute) {
    Element parent = attribute.getParent();
    // An attribute without a parent element gets a null name and is never skipped.
    String name = parent == null ? null : parent.getName();
    if ("settings_by_sdk".equals(name) || "configuration_by_sdk".equals(name)) {
      String attributeName = attribute.getName();
      return "executable_path".equals(attributeName) || "configuration_file_path".equals(attributeName);
    }

    return false;
  }
}
