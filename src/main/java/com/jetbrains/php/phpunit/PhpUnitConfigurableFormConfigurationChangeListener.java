/*
 * Document listener that makes the PHPUnit settings form re-run its configuration validation
 * whenever the text of the watched field changes.
 */
package com.jetbrains.php.phpunit;

import com.intellij.ui.DocumentAdapter;

import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

class PhpUnitConfigurableFormConfigurationChangeListener extends DocumentAdapter {
  final PhpUnitConfigurableForm form;

  PhpUnitConfigurableFormConfigurationChangeListener(PhpUnitConfigurableForm form) {
    this.form = form;
  }

  protected void textChanged(@NotNull DocumentEvent e) {
      this.form.validateConfiguration();
   }
}
