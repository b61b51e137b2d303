/*
 * Provides localized messages from the messages.FrameworkBundle resource bundle through one shared
 * instance. message resolves a key and its parameters at once, while messagePointer returns a
 * supplier that resolves them only when it is called.
 */
package com.jetbrains.php;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class FrameworkBundle extends DynamicBundle {

  private static final @NonNls String FRAMEWORK_BUNDLE = "messages.FrameworkBundle";
  private static final FrameworkBundle ourInstance = new FrameworkBundle();

  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = FRAMEWORK_BUNDLE) String key, Object @NotNull ... params) {
    return ourInstance.getMessage(key, params);
  }

  public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = FRAMEWORK_BUNDLE) String key, Object @NotNull ... params) {
    return ourInstance.getLazyMessage(key, params);
  }

  /**
   * The constructor is private, so every lookup goes through the static ourInstance.
   */
  private FrameworkBundle() {
    super(FRAMEWORK_BUNDLE);
  }
}
