// Stand-in for the IDE platform's ConfigurableBuilder: a settings page built from check boxes bound to getters and setters.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class ConfigurableBuilder implements Configurable {
  private record Box(String title, Supplier<Boolean> getter, Consumer<Boolean> setter, JCheckBox[] component) { }

  private final List<Box> myBoxes = new ArrayList<>();
  private final String myDisplayName;

  protected ConfigurableBuilder() {
    this(null);
  }

  /** A page with the name shown in the settings. */
  protected ConfigurableBuilder(@org.jetbrains.annotations.Nullable String displayName) {
    myDisplayName = displayName;
  }

  public @org.jetbrains.annotations.Nullable String getDisplayName() {
    return myDisplayName;
  }

  protected void checkBox(@NotNull String title, @NotNull Supplier<Boolean> getter, @NotNull Consumer<Boolean> setter) {
    myBoxes.add(new Box(title, getter, setter, new JCheckBox[1]));
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (Box box : myBoxes) {
      box.component()[0] = new JCheckBox(box.title(), box.getter().get());
      panel.add(box.component()[0]);
    }
    return panel;
  }

  @Override
  public boolean isModified() {
    for (Box box : myBoxes) {
      if (box.component()[0] != null && box.component()[0].isSelected() != box.getter().get()) return true;
    }
    return false;
  }

  @Override
  public void apply() {
    for (Box box : myBoxes) {
      if (box.component()[0] != null) box.setter().accept(box.component()[0].isSelected());
    }
  }

  @Override
  public void reset() {
    for (Box box : myBoxes) {
      if (box.component()[0] != null) box.component()[0].setSelected(box.getter().get());
    }
  }
}
