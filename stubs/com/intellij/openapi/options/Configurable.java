// Stand-in for the IDE platform's Configurable: a settings page.
package com.intellij.openapi.options;

import javax.swing.*;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() { }

  /** The help topic of the page, or null. */
  default @org.jetbrains.annotations.Nullable String getHelpTopic() { return null; }

  default void disposeUIResources() { }
}
