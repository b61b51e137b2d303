package com.jetbrains.php.config;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Each time the page is shown, the language level control follows the Composer sync setting,
 * which may have changed on another page.
 */
class PhpProjectConfigurableFormShownListener extends ComponentAdapter {
  final PhpProjectConfigurableForm form;

  PhpProjectConfigurableFormShownListener(PhpProjectConfigurableForm form) {
    this.form = form;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    this.form.validate();
  }
}
