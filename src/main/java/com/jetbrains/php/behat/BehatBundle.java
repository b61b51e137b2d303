/*
 * Looks up localized Behat plugin strings in the messages.BehatBundle resource bundle through one
 * shared DynamicBundle instance. A caller gets either the formatted text right away or a supplier
 * that resolves it later.
 */
package com.jetbrains.php.behat;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class BehatBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.BehatBundle";
  private static final BehatBundle INSTANCE = new BehatBundle();

  private BehatBundle() {
    super(BUNDLE);
  }

  /**
   * Returns the text for key, with params filled into its placeholders.
   */
  public static @NotNull @Nls String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * The supplier looks the text up each time it is read, not when the pointer is made.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
