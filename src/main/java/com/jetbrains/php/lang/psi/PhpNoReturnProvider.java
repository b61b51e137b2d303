/*
 * Extension point that lets plugins mark calls as never returning. `customNoReturn` asks the
 * registered providers in turn.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import org.jetbrains.annotations.NotNull;

public interface PhpNoReturnProvider {

  ExtensionPointName<PhpNoReturnProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.noReturnProvider");

  boolean isCustomNoReturn(@NotNull FunctionReference reference);

  static boolean customNoReturn(@NotNull FunctionReference reference) {
      // Stops at the first provider that claims the call, and gives false when no extension is
      // registered.
      return EP_NAME.extensions().anyMatch(t -> t.isCustomNoReturn(reference));
  }
}
