// Stand-in for the IDE platform's IntegerField: a text field holding an integer within bounds.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.Nullable;

public class IntegerField extends JBTextField {
  private final String myValueName;
  private int myMinValue;
  private int myMaxValue;
  private int myDefaultValue;
  private boolean myCanBeEmpty;

  public IntegerField() {
    this(null, 0, Integer.MAX_VALUE);
  }

  public IntegerField(@Nullable String valueName, int minValue, int maxValue) {
    myValueName = valueName;
    myMinValue = minValue;
    myMaxValue = maxValue;
    setValue(minValue);
  }

  public int getMinValue() {
    return myMinValue;
  }

  public void setMinValue(int minValue) {
    myMinValue = minValue;
  }

  public int getMaxValue() {
    return myMaxValue;
  }

  public void setMaxValue(int maxValue) {
    myMaxValue = maxValue;
  }

  public void setDefaultValue(int defaultValue) {
    myDefaultValue = defaultValue;
  }

  public int getDefaultValue() {
    return myDefaultValue;
  }

  public void setCanBeEmpty(boolean canBeEmpty) {
    myCanBeEmpty = canBeEmpty;
  }

  public String getValueName() {
    return myValueName;
  }

  /** The typed number, or the default value when the text is no number; kept within the bounds. */
  public Integer getValue() {
    String text = getText().trim();
    int value;
    try {
      value = Integer.parseInt(text);
    }
    catch (NumberFormatException e) {
      value = myDefaultValue;
    }
    return Math.max(myMinValue, Math.min(myMaxValue, value));
  }

  public void setValue(Integer value) {
    setText(value == null ? "" : String.valueOf(value));
  }

  public boolean isValueValid() {
    try {
      int value = Integer.parseInt(getText().trim());
      return value >= myMinValue && value <= myMaxValue;
    }
    catch (NumberFormatException e) {
      return myCanBeEmpty && getText().trim().isEmpty();
    }
  }

  private final java.util.List<com.intellij.ui.components.fields.valueEditors.ValueEditor.Listener<Integer>> myListeners =
    new java.util.concurrent.CopyOnWriteArrayList<>();
  private boolean myListening;

  /** The field's value as an editor: listeners hear each typed change that is a valid value. */
  public @org.jetbrains.annotations.NotNull com.intellij.ui.components.fields.valueEditors.ValueEditor<Integer> getValueEditor() {
    if (!myListening) {
      myListening = true;
      getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
        @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { fire(); }
        @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { fire(); }
        @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { fire(); }

        private void fire() {
          if (!isValueValid()) return;
          Integer value = getValue();
          for (com.intellij.ui.components.fields.valueEditors.ValueEditor.Listener<Integer> listener : myListeners) listener.valueChanged(value);
        }
      });
    }
    return new com.intellij.ui.components.fields.valueEditors.ValueEditor<>() {
      @Override public @org.jetbrains.annotations.NotNull Integer getValue() { return IntegerField.this.getValue(); }
      @Override public void setValue(@org.jetbrains.annotations.NotNull Integer newValue) { IntegerField.this.setValue(newValue); }
      @Override public @org.jetbrains.annotations.NotNull Integer getDefaultValue() { return IntegerField.this.getDefaultValue(); }
      @Override public @org.jetbrains.annotations.NotNull String getValueName() { return String.valueOf(IntegerField.this.getValueName()); }
      @Override public void addListener(@org.jetbrains.annotations.NotNull Listener<Integer> listener) { myListeners.add(listener); }
    };
  }
}
