/*
 * Fixed set of time units for the profiler UI, each with a localized full name and short symbol.
 * The constructor is private, so the three constants are the only instances and can be compared by
 * identity.
 */
package com.jetbrains.php.profiler.ui;

import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;

public final class ProfilerTimeMeasurementUnit {
  /**
   * The display strings are looked up from PhpBundle once, when the class is initialized, not each
   * time they are shown.
   */
  public static final ProfilerTimeMeasurementUnit SECOND =
    new ProfilerTimeMeasurementUnit(PhpBundle.message("profiler.measurement.unit.second"),
                                    PhpBundle.message("profiler.measurement.unit.second.short"));

  public static final ProfilerTimeMeasurementUnit MILLISECOND =
    new ProfilerTimeMeasurementUnit(PhpBundle.message("profiler.measurement.unit.millisecond"),
                                    PhpBundle.message("profiler.measurement.unit.millisecond.short"));

  public static final ProfilerTimeMeasurementUnit MICROSECOND =
    new ProfilerTimeMeasurementUnit(PhpBundle.message("profiler.measurement.unit.microsecond"),
                                    PhpBundle.message("profiler.measurement.unit.microsecond.short"));

  private final @NotNull String myName;
  private final @NotNull String mySymbol;

  private ProfilerTimeMeasurementUnit(final @NotNull String name, final @NotNull String symbol) {
    myName = name;
    mySymbol = symbol;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getSymbol() {
    return mySymbol;
  }
}
