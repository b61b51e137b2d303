// Stand-in for the IDE platform's AdditionalDataConfigurable: a form for an SDK's additional data.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface AdditionalDataConfigurable {
  void setSdk(Sdk sdk);

  @Nullable JComponent createComponent();

  boolean isModified();

  void apply();

  default void reset() { }

  default void disposeUIResources() { }
}
