/*
 * Looks up localized PHP user-interface messages through one shared private instance of the
 * platform's dynamic bundle, either resolved now or handed back as a supplier.
 */
package com.jetbrains.php;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PhpBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.PhpBundle";
  private static final PhpBundle INSTANCE = new PhpBundle();

  private PhpBundle() { super(BUNDLE); }

  /**
   * The key must name an entry of the bundle above, and params fill that entry's placeholders.
   */
  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * Returns a supplier instead of a string, so the text is produced when the caller asks for it.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
