package com.jetbrains.php.architecture.complexityMetrics.ui;

import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.fields.valueEditors.ValueEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A text field holding a decimal number within bounds, the decimal counterpart of IntegerField:
 * listeners of its value editor hear every typed change that is a valid value.
 */
public class DoubleField extends JBTextField {
  /**
   * Kept as given and may be null.
   */
  private final @Nullable String myValueName;
  private final double myMinValue;
  private final double myMaxValue;
  private double myDefaultValue;
  /**
   * Copy-on-write, so a listener may add listeners while fire() runs; the loop sees the list as it
   * was when it started.
   */
  private final List<ValueEditor.Listener<Double>> myListeners = new CopyOnWriteArrayList<>();
  private final ValueEditor<Double> myValueEditor = new ValueEditor<>() {
    @Override
    public @NotNull Double getValue() {
      return DoubleField.this.getValue();
    }

    @Override
    public void setValue(@NotNull Double newValue) {
      DoubleField.this.setValue(newValue);
    }

    @Override
    public @NotNull Double getDefaultValue() {
      return myDefaultValue;
    }

    @Override
    public @NotNull String getValueName() {
      // A null name comes back as the text "null".
      return String.valueOf(myValueName);
    }

    @Override
    public void addListener(@NotNull Listener<Double> listener) {
      myListeners.add(listener);
    }
  };

  public DoubleField(@Nullable String valueName, double minValue, double maxValue) {
    myValueName = valueName;
    myMinValue = minValue;
    myMaxValue = maxValue;
    // Until setDefaultValue is called, text that is no number reads as the lower bound.
    myDefaultValue = minValue;
    // Runs before the document listener below is added, so the initial text is never announced.
    setValue(minValue);
    getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        fire();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        fire();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        fire();
      }
    });
  }

  private void fire() {
    // Out-of-range or non-numeric text is not announced, so listeners keep the last valid value.
    if (!isValueValid()) return;
    final Double value = getValue();
    for (ValueEditor.Listener<Double> listener : myListeners) listener.valueChanged(value);
  }

  public @NotNull ValueEditor<Double> getValueEditor() {
    return myValueEditor;
  }

  public void setDefaultValue(double defaultValue) {
    myDefaultValue = defaultValue;
  }

  /** The typed number, or the default value when the text is no number; kept within the bounds. */
  public @NotNull Double getValue() {
    double value;
    try {
      value = Double.parseDouble(getText().trim());
    }
    catch (NumberFormatException e) {
      value = myDefaultValue;
    }
    // Clamps to the inclusive bounds: with bounds 0..1, "2.5" gives 1.0. A default set outside the
    // bounds is clamped too.
    return Math.max(myMinValue, Math.min(myMaxValue, value));
  }

  public void setValue(Double value) {
    // A null value leaves the field empty, which isValueValid rejects and getValue reads as the
    // default.
    setText(value == null ? "" : String.valueOf(value));
  }

  public boolean isValueValid() {
    try {
      final double value = Double.parseDouble(getText().trim());
      return value >= myMinValue && value <= myMaxValue;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }
}
