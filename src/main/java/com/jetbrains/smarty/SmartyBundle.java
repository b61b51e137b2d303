/*
 * Supplies localized Smarty UI strings from the messages.SmartyBundle resource bundle through one
 * shared instance. message resolves a key with its parameters at once, while messagePointer
 * returns a Supplier that defers the lookup until the text is needed.
 */
package com.jetbrains.smarty;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class SmartyBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.SmartyBundle";
  /**
   * Created once at class load. The private constructor keeps this the only instance.
   */
  private static final SmartyBundle INSTANCE = new SmartyBundle();

  private SmartyBundle() {
    super(BUNDLE);
  }

  public static @NotNull
  @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull
  Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                       Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
