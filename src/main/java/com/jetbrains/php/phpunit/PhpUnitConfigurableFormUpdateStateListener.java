/*
 * Action listener that refreshes the form state, revalidates the configuration, and schedules a
 * version lookup when a version label exists.
 */
package com.jetbrains.php.phpunit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PhpUnitConfigurableFormUpdateStateListener implements ActionListener {
  final PhpUnitConfigurableForm form;

  PhpUnitConfigurableFormUpdateStateListener(PhpUnitConfigurableForm form) {
    this.form = form;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
      // updateState runs before validateConfiguration; the version label is optional and is
      // skipped when null.
      this.form.updateState();
      this.form.validateConfiguration();
      if (this.form.myVersionLabel != null) {
         this.form.myVersionLabel.scheduleInfoComputation();
      }

   }
}
