// Stand-in for the IDE platform's RadioButtonEnumModel: ties each radio button of a group to one constant of an enum.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the platform's model, this stub cannot read or set the selected constant.
 */
public final class RadioButtonEnumModel<E extends Enum<E>> {
  private final Class<E> myEnumClass;
  private final List<AbstractButton> myButtons;

  private RadioButtonEnumModel(Class<E> enumClass, List<AbstractButton> buttons) {
    myEnumClass = enumClass;
    myButtons = buttons;
  }

  /** The group's buttons in order, one for each constant of the enum in declaration order. */
  public static <E extends Enum<E>> @NotNull RadioButtonEnumModel<E> bindEnum(@NotNull Class<E> enumClass, @NotNull ButtonGroup group) {
    List<AbstractButton> buttons = Collections.list(group.getElements());
    if (buttons.size() != enumClass.getEnumConstants().length) {
      throw new IllegalArgumentException(group.getButtonCount() + " buttons for " + enumClass.getEnumConstants().length + " constants of " + enumClass.getName());
    }
    return new RadioButtonEnumModel<>(enumClass, buttons);
  }
}
