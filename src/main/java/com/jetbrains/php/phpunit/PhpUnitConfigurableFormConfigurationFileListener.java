/*
 * Document listener that passes the configuration file field's current text to the form's info
 * component after each edit, so its configurations are refreshed.
 */
package com.jetbrains.php.phpunit;

import com.intellij.ui.DocumentAdapter;

import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

class PhpUnitConfigurableFormConfigurationFileListener extends DocumentAdapter {
  final PhpUnitConfigurableForm form;

  PhpUnitConfigurableFormConfigurationFileListener(PhpUnitConfigurableForm form) {
    this.form = form;
  }

  protected void textChanged(@NotNull DocumentEvent e) {
      // The info component may be absent, and then edits are ignored.
      if (this.form.myInfoComponent != null) {
         this.form.myInfoComponent.updateConfigurations(this.form.myConfigurationFileTextField.getText());
      }

   }
}
