/*
 * Combo box for choosing the unit in which profiler times are shown. It offers second, millisecond
 * and microsecond, starts on millisecond and lists each unit by its short symbol.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.SimpleListCellRenderer;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class ProfilerTimeMeasurementComboBox extends ComboBox<ProfilerTimeMeasurementUnit> {
  public ProfilerTimeMeasurementComboBox() {
    super(new CollectionComboBoxModel<>(Arrays.asList(
        ProfilerTimeMeasurementUnit.SECOND,
        ProfilerTimeMeasurementUnit.MILLISECOND,
        ProfilerTimeMeasurementUnit.MICROSECOND
      ), ProfilerTimeMeasurementUnit.MILLISECOND)
    );
    setRenderer(SimpleListCellRenderer.create("", ProfilerTimeMeasurementUnit::getSymbol));
  }

  public @NotNull ProfilerTimeMeasurementUnit getTimeMeasurementUnit() {
    final var item = (ProfilerTimeMeasurementUnit)getSelectedItem();
    // If nothing is selected the result falls back to microsecond, not to the initial millisecond
    // choice.
    return item != null ? item : ProfilerTimeMeasurementUnit.MICROSECOND;
  }
}
