// Stand-in for the IDE platform's BeanConfigurable: a settings form of check boxes bound to getters and setters of a bean.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class BeanConfigurable<T> implements UnnamedConfigurable {
  private final T myInstance;
  private final String myTitle;
  private final List<CheckBox> myFields = new ArrayList<>();

  protected BeanConfigurable(@NotNull T beanInstance) {
    this(beanInstance, null);
  }

  protected BeanConfigurable(@NotNull T beanInstance, @Nullable String title) {
    myInstance = beanInstance;
    myTitle = title;
  }

  protected @NotNull T getInstance() { return myInstance; }

  public @Nullable String getTitle() { return myTitle; }

  private static final class CheckBox {
    final JCheckBox box;
    final Supplier<Boolean> getter;
    final Consumer<Boolean> setter;

    CheckBox(String title, Supplier<Boolean> getter, Consumer<Boolean> setter) {
      box = new JCheckBox(title);
      this.getter = getter;
      this.setter = setter;
    }
  }

  protected void checkBox(@NotNull String title, @NotNull Supplier<Boolean> getter, @NotNull Consumer<Boolean> setter) {
    myFields.add(new CheckBox(title, getter, setter));
  }

  @Override
  public @Nullable JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (CheckBox field : myFields) panel.add(field.box);
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    for (CheckBox field : myFields) {
      if (field.box.isSelected() != field.getter.get()) return true;
    }
    return false;
  }

  @Override
  public void apply() {
    for (CheckBox field : myFields) field.setter.accept(field.box.isSelected());
  }

  @Override
  public void reset() {
    for (CheckBox field : myFields) field.box.setSelected(field.getter.get());
  }
}
