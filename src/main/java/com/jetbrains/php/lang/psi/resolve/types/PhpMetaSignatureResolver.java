/*
 * Extension point for resolvers, each identified by a string key, that turn a signature and the
 * arguments passed at a call into a type string.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.PhpIndex;

import java.util.Collection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the signature and returns possible types. If nothing is resolved, returns null.
 */
@ApiStatus.Internal
public interface PhpMetaSignatureResolver {
  ExtensionPointName<PhpMetaSignatureResolver> EP_NAME =
    ExtensionPointName.create("com.jetbrains.php.metaSignatureResolver");

  @NotNull String getKey();

  /**
   * The index is supplied for lookups, and the arguments describe the values passed where the
   * signature is used.
   */
  @Nullable String getTypeBySignature(PhpIndex index,
                                      @NotNull String signature,
                                      Collection<PhpParameterBasedTypeProvider.PhpPassedArgument> arguments);
}
