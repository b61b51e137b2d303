/*
 * Resolves localized plugin strings from the messages.JoomlaBundle resource bundle through one
 * shared instance, either at once or lazily as a Supplier, and holds the notification group id
 * that JoomlaUtil uses for its notifications.
 */
package com.jetbrains.php.joomla;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class JoomlaBundle extends DynamicBundle {

  public static final @NonNls String NOTIFICATION_ID = "Joomla";

  @NonNls
  private static final String BUNDLE = "messages.JoomlaBundle";
  /**
   * Single instance behind both static methods; the private constructor keeps other code from
   * creating more.
   */
  private static final JoomlaBundle INSTANCE = new JoomlaBundle();

  private JoomlaBundle() {
    super(BUNDLE);
  }

  public static @Nls @NotNull String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * Unlike message, the lookup runs only when the returned supplier's get() is called.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
