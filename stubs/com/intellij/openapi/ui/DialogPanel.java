// Stand-in for the IDE platform's DialogPanel: the panel the UI builder produces.
package com.intellij.openapi.ui;

import javax.swing.*;
import java.awt.*;

public class DialogPanel extends JPanel {
  public DialogPanel() { super(new BorderLayout()); }

  public DialogPanel(LayoutManager layout) { super(layout); }

  /** Read as a property ("focusCycleRoot") by Kotlin callers. */
  public boolean getFocusCycleRoot() { return isFocusCycleRoot(); }

  /** Validators installed on the panel's components (see ComponentValidator) are revalidated together. */
  public void registerValidators(com.intellij.openapi.Disposable parentDisposable) { }

  public java.util.List<ValidationInfo> validateAll() {
    java.util.List<ValidationInfo> result = new java.util.ArrayList<>();
    collect(this, result);
    return result;
  }

  private static void collect(java.awt.Container container, java.util.List<ValidationInfo> result) {
    for (java.awt.Component child : container.getComponents()) {
      if (child instanceof JComponent component && component.getClientProperty(ComponentValidator.class) instanceof ComponentValidator validator) {
        validator.revalidate();
        if (validator.getValidationInfo() != null) result.add(validator.getValidationInfo());
      }
      if (child instanceof java.awt.Container nested) collect(nested, result);
    }
  }

  private final java.util.List<Runnable> myApplyCallbacks = new java.util.ArrayList<>();

  /** Bound values are written as they change; apply runs the callbacks registered for it. */
  public void apply() { myApplyCallbacks.forEach(Runnable::run); }

  public void registerApplyCallback(Runnable callback) { myApplyCallbacks.add(callback); }

  public DialogPanel withMinimumWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(Math.max(width, getPreferredSize().width), getPreferredSize().height));
    return this;
  }
}
