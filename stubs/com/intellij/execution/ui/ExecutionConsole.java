// Stand-in for the IDE platform's ExecutionConsole: where a run shows its output.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable, com.intellij.openapi.ui.ComponentContainer {
  /**
   * This gives null in the stub, while the platform's consoles return their component.
   */
  default JComponent getComponent() { return null; }

  default JComponent getPreferredFocusableComponent() { return getComponent(); }

  @Override
  default void dispose() { }
}
