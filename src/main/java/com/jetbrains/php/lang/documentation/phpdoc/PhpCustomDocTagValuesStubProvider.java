package com.jetbrains.php.lang.documentation.phpdoc;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes a value of a doc tag to be kept in the tag's stub (so that it can be read without the tag's text).
 */
public interface PhpCustomDocTagValuesStubProvider {
  /**
   * Implementations are registered under this extension point name in the plugin descriptor.
   */
  ExtensionPointName<PhpCustomDocTagValuesStubProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.customDocTagValuesStubProvider");

  /** The value to keep for the tag, or null when the tag is not one of this provider. */
  @Nullable String getCustomValueToSaveIntoStubs(@NotNull PhpDocTag tag);
}
