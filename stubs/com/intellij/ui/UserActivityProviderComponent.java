// Stand-in for the IDE platform's UserActivityProviderComponent: a component that reports user changes to listeners.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.event.ChangeListener;

public interface UserActivityProviderComponent {
  void addChangeListener(@NotNull ChangeListener changeListener);

  void removeChangeListener(@NotNull ChangeListener changeListener);
}
