// Stand-in for the IDE platform's ValidationInfo: a validation message for a component.
package com.intellij.openapi.ui;

import javax.swing.*;

public class ValidationInfo {
  public final String message;
  public final JComponent component;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) { this(message, null); }

  /** A warning lets the input pass; an error (the default) stops it. */
  public boolean warning;

  public ValidationInfo asWarning() {
    warning = true;
    return this;
  }

  @Override
  public String toString() { return message; }
}
