package com.jetbrains.gateway;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Resolves the connector's user-visible text from the messages.GatewayBundle resource bundle.
 */
public final class GatewayBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.GatewayBundle";
  public static final GatewayBundle INSTANCE = new GatewayBundle();

  /**
   * Private: INSTANCE is the only bundle object.
   */
  private GatewayBundle() { super(BUNDLE); }

  /**
   * Looks the text up now, in the current language.
   */
  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * The supplier looks the text up each time it is called, not when it is made.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
