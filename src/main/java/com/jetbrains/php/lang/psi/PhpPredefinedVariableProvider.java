/*
 * Extension point through which plugins add names to a PHP file's set of predefined variables.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface PhpPredefinedVariableProvider {
  ExtensionPointName<PhpPredefinedVariableProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.php.predefinedVariableProvider");

  @NotNull
  Set<CharSequence> getPredefinedVariables(@NotNull PhpFile file);
}
