/*
 * Adds a validation step that reports bad input as a ConfigurationException.
 */
package com.jetbrains.php.util;

import com.intellij.openapi.options.ConfigurationException;

public interface ConfigurableFormWithValidation extends ConfigurableForm {
  void validate() throws ConfigurationException;
}
