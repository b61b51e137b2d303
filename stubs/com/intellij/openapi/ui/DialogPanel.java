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

  /** Bound values are written as they change; apply runs the callbacks registered for it (and those of the components inside). */
  public void apply() {
    myApplyCallbacks.forEach(Runnable::run);
    for (JComponent component : bound(this)) DialogPanel.<Runnable>callbacks(component, APPLY_KEY).forEach(Runnable::run);
  }

  private static final String APPLY_KEY = "DialogPanel.apply";
  private static final String RESET_KEY = "DialogPanel.reset";
  private static final String VALIDATE_KEY = "DialogPanel.validateOnApply";

  /** Loads the bound values into the components inside. */
  public void reset() {
    for (JComponent component : bound(this)) DialogPanel.<Runnable>callbacks(component, RESET_KEY).forEach(Runnable::run);
  }

  /** Registers what applying and resetting the panel does for a component inside it. */
  public static void registerBinding(JComponent component, Runnable apply, Runnable reset) {
    DialogPanel.<Runnable>callbacks(component, APPLY_KEY).add(apply);
    DialogPanel.<Runnable>callbacks(component, RESET_KEY).add(reset);
  }

  /** Registers a check that the panel's input runs before it is applied. */
  public static void registerValidationOnApply(JComponent component, kotlin.jvm.functions.Function0<ValidationInfo> validation) {
    DialogPanel.<kotlin.jvm.functions.Function0<ValidationInfo>>callbacks(component, VALIDATE_KEY).add(validation);
  }

  /** The checks of the components inside, to be run before applying (each gives null when the input is fine). */
  public java.util.List<kotlin.jvm.functions.Function0<ValidationInfo>> getValidateCallbacks() {
    java.util.List<kotlin.jvm.functions.Function0<ValidationInfo>> result = new java.util.ArrayList<>();
    for (JComponent component : bound(this)) result.addAll(DialogPanel.<kotlin.jvm.functions.Function0<ValidationInfo>>callbacks(component, VALIDATE_KEY));
    return result;
  }

  /** Checks that run while the input is typed, by component (the stand-in's bindings check on apply only). */
  public java.util.Map<JComponent, kotlin.jvm.functions.Function0<ValidationInfo>> getComponentValidateCallbacks() {
    // Always a new empty map here, so callers never get a check that runs while typing.
    return new java.util.LinkedHashMap<>();
  }

  public DialogPanel withBorder(javax.swing.border.Border border) {
    setBorder(border);
    return this;
  }

  @SuppressWarnings("unchecked")
  private static <T> java.util.List<T> callbacks(JComponent component, String key) {
    Object list = component.getClientProperty(key);
    if (list == null) {
      list = new java.util.ArrayList<T>();
      component.putClientProperty(key, list);
    }
    return (java.util.List<T>)list;
  }

  private static java.util.List<JComponent> bound(java.awt.Container container) {
    java.util.List<JComponent> result = new java.util.ArrayList<>();
    for (java.awt.Component child : container.getComponents()) {
      if (child instanceof JComponent component &&
          (component.getClientProperty(APPLY_KEY) != null || component.getClientProperty(VALIDATE_KEY) != null)) {
        result.add(component);
      }
      if (child instanceof java.awt.Container nested) result.addAll(bound(nested));
    }
    return result;
  }

  public void registerApplyCallback(Runnable callback) { myApplyCallbacks.add(callback); }

  public DialogPanel withMinimumWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(Math.max(width, getPreferredSize().width), getPreferredSize().height));
    return this;
  }
}
