// Stand-in for the IDE platform's ComponentValidator: runs a validator and marks the component (red border and tooltip) while it fails.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.*;
import javax.swing.border.Border;
import java.awt.*;
import java.util.function.Supplier;

public class ComponentValidator {
  private Supplier<? extends ValidationInfo> myValidator;
  private JComponent myComponent;
  private Border myOriginalBorder;
  private String myOriginalTooltip;
  private ValidationInfo myValidationInfo;

  /**
   * The parent is ignored; the platform's validator is removed when the parent is disposed.
   */
  public ComponentValidator(Disposable parentDisposable) { }

  public ComponentValidator withValidator(Supplier<? extends ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  public ComponentValidator installOn(JComponent component) {
    myComponent = component;
    myOriginalBorder = component.getBorder();
    myOriginalTooltip = component.getToolTipText();
    component.putClientProperty(ComponentValidator.class, this);
    return this;
  }

  public void revalidate() {
    myValidationInfo = myValidator == null ? null : myValidator.get();
    if (myComponent == null) return;
    if (myValidationInfo != null) {
      myComponent.setBorder(BorderFactory.createLineBorder(Color.RED));
      myComponent.setToolTipText(myValidationInfo.message);
    }
    else {
      myComponent.setBorder(myOriginalBorder);
      myComponent.setToolTipText(myOriginalTooltip);
    }
  }

  public ValidationInfo getValidationInfo() { return myValidationInfo; }

  /** The validator installed on the component, if any. */
  public static java.util.Optional<ComponentValidator> getInstance(JComponent component) {
    Object validator = component.getClientProperty(ComponentValidator.class);
    return validator instanceof ComponentValidator ? java.util.Optional.of((ComponentValidator)validator) : java.util.Optional.empty();
  }
}
