/*
 * Supplies localized user-facing strings from the messages.PhpArchitectureBundle resource bundle
 * through one shared bundle instance.
 */
package com.jetbrains.php.architecture.complexityMetrics;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PhpArchitectureBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.PhpArchitectureBundle";
  /**
   * The constructor is private, so this instance is the only one and the static message method is
   * the only way to reach it.
   */
  private static final PhpArchitectureBundle INSTANCE = new PhpArchitectureBundle();

  private PhpArchitectureBundle() {
    super(BUNDLE);
  }

  /**
   * @noinspection SpellCheckingInspection
   */
  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
