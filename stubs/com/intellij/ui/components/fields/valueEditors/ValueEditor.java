// Stand-in for the IDE platform's ValueEditor: reads and writes a typed value shown by a text component, and tells listeners when it changes.
package com.intellij.ui.components.fields.valueEditors;

import org.jetbrains.annotations.NotNull;

public interface ValueEditor<T> {
  @NotNull T getValue();

  void setValue(@NotNull T newValue);

  @NotNull T getDefaultValue();

  @NotNull String getValueName();

  void addListener(@NotNull Listener<T> listener);

  interface Listener<T> {
    void valueChanged(@NotNull T newValue);
  }
}
