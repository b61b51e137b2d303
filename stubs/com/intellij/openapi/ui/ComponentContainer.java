// Stand-in for the IDE platform's ComponentContainer: something that owns a Swing component.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ComponentContainer extends Disposable {
  @NotNull JComponent getComponent();

  JComponent getPreferredFocusableComponent();
}
