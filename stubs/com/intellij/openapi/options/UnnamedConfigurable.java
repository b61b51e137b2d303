// Stand-in for the IDE platform's UnnamedConfigurable: a settings form without a name of its own.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  @Nullable JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() { }

  default void disposeUIResources() { }
}
