// Stand-in for the IDE platform's Configurable: a settings page.
package com.intellij.openapi.options;

import javax.swing.*;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() { }

  /** The help topic of the page, or null. */
  default @org.jetbrains.annotations.Nullable String getHelpTopic() { return null; }

  default void disposeUIResources() { }

  /** Marks a page that scrolls itself, so it is not put in a scroll pane. */
  interface NoScroll { }

  /** Marks a page whose content depends on extension points, so it is rebuilt when they change. */
  interface WithEpDependencies {
    @org.jetbrains.annotations.NotNull java.util.Collection<com.intellij.openapi.extensions.BaseExtensionPointName<?>> getDependencies();
  }

  /** Marks a page that does not need to be wrapped in a margin. */
  interface NoMargin { }
}
