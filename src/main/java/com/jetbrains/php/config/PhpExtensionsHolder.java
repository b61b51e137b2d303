/*
 * Supplies the names of all known PHP extensions in a given extension category.
 */
package com.jetbrains.php.config;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface PhpExtensionsHolder {
  @NotNull Collection<String> getAllExtensionsNames(@NotNull PhpExtensionsManager.ExtensionCategory phpExtension);
}
