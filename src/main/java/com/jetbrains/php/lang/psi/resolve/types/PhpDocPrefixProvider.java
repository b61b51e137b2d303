/*
 * Declares an extension point, registered under its name, whose implementations each return one
 * non-null PhpDoc prefix.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * An extension that supplies a PhpDoc prefix.
 */
@ApiStatus.Internal
public interface PhpDocPrefixProvider {
  ExtensionPointName<PhpDocPrefixProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.docPrefixProvider");

  @NotNull
  String getPrefix();
}
