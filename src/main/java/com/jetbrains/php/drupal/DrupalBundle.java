/*
 * Resolves the plugin's localized user-visible strings from the "messages.DrupalBundle" resource
 * bundle through one shared instance, either at once or as a supplier that looks the text up
 * later.
 */
package com.jetbrains.php.drupal;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class DrupalBundle extends DynamicBundle {

  /**
   * Group id used for each notification built by DrupalUtil.notifyGlobally.
   */
  public static final @NonNls String NOTIFICATION_ID = "Drupal";

  private static final @NonNls String BUNDLE = "messages.DrupalBundle";
  private static final DrupalBundle INSTANCE = new DrupalBundle();

  private DrupalBundle() {
    super(BUNDLE);
  }

  /**
   * The key must be declared in the bundle, as the PropertyKey annotation checks, and params are
   * substituted into its pattern.
   */
  public static @NotNull @Nls String message(final @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, final Object @NotNull ... params) {
    //noinspection ConstantConditions
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(final @NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              final Object @NotNull ... params) {
    // The text is resolved only when the supplier is called.
    return INSTANCE.getLazyMessage(key, params);
  }
}
