/*
 * Keeps the platform's path macro substitution away from four file path attributes when their
 * element's tag can be loaded by a PhpUnitSettingsLoader other than the local one. Every other
 * attribute, and attributes on any other tag, gets false, so normal macro handling applies.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.application.PathMacroFilter;

import org.jdom.Attribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitPathMacroFilter extends PathMacroFilter {
  @Override
  public boolean skipPathMacros(@NotNull Attribute attribute) {
    final String tagName = attribute.getParent().getName();
    // The first non-local loader that accepts the tag decides the result, and later loaders are
    // not consulted.
    for (PhpUnitSettingsLoader loader : PhpUnitSettingsLoader.getInstances()) {
      if (loader instanceof PhpUnitLocalSettingsLoader) {
        continue;
      }

      if (loader.canLoad(tagName)) {
        return isFilePathAttribute(attribute.getName());
      }
    }
    return false;
  }

  private static boolean isFilePathAttribute(@Nullable String attributeName) {
    return "bootstrap_file_path".equals(attributeName) ||
           "configuration_file_path".equals(attributeName) ||
           "custom_loader_path".equals(attributeName) ||
           "phpunit_phar_path".equals(attributeName);
  }
}
