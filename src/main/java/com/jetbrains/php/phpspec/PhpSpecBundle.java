/*
 * Looks up localized PhpSpec UI strings in the messages.PhpSpecBundle resource bundle through one
 * shared DynamicBundle instance, either at once with message or deferred as a Supplier with
 * messagePointer.
 */
package com.jetbrains.php.phpspec;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PhpSpecBundle extends DynamicBundle {

  @NonNls
  private static final String BUNDLE = "messages.PhpSpecBundle";

  private static final PhpSpecBundle INSTANCE = new PhpSpecBundle();

  private PhpSpecBundle() {
    super(BUNDLE);
  }

  public static @Nls @NotNull String message(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@PropertyKey(resourceBundle = BUNDLE) @NotNull String key,
                                                              Object @NotNull ... params) {
    // The key is looked up only when the returned Supplier is read, not when this method is
    // called.
    return INSTANCE.getLazyMessage(key, params);
  }
}
