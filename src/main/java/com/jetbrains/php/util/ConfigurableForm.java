/*
 * Settings form contract: a Swing component plus change detection, apply and reset.
 */
package com.jetbrains.php.util;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface ConfigurableForm {
  @NotNull
  JComponent getComponent();

  boolean isModified();

  void apply();

  void reset();
}
