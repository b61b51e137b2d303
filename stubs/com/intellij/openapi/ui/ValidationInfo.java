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

  @Override
  public String toString() { return message; }
}
