// Stand-in for the IDE platform's MultipleCheckboxOptionsPanel: checkboxes bound to boolean fields of an inspection, by field name.
package com.intellij.codeInspection.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JCheckBox;
import java.lang.reflect.Field;

public class MultipleCheckboxOptionsPanel extends InspectionOptionsPanel {
  private final Object myOwner;

  public MultipleCheckboxOptionsPanel(@NotNull Object owner) {
    myOwner = owner;
  }

  /** A checkbox showing the owner's boolean field of that name and setting it when clicked. */
  public void addCheckbox(@NotNull String label, @NotNull String property) {
    Field field = findField(property);
    JCheckBox checkBox = new JCheckBox(label, getValue(field));
    checkBox.addActionListener(e -> setValue(field, checkBox.isSelected()));
    addComponent(checkBox);
  }

  private @NotNull Field findField(@NotNull String name) {
    for (Class<?> c = myOwner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      }
      catch (NoSuchFieldException ignored) {
      }
    }
    throw new IllegalArgumentException("no field " + name + " in " + myOwner.getClass().getName());
  }

  private boolean getValue(@NotNull Field field) {
    try {
      return field.getBoolean(myOwner);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private void setValue(@NotNull Field field, boolean value) {
    try {
      field.setBoolean(myOwner, value);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
