package com.jetbrains.twig;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Localised message bundle for Twig; keys must exist in the resource named by BUNDLE.
 */
public final class TwigBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.TwigBundle";
  /**
   * One shared instance serves both static methods.
   */
  private static final TwigBundle INSTANCE = new TwigBundle();

  private TwigBundle() {
    super(BUNDLE);
  }

  /**
   * The params fill the placeholders of the message.
   */
  public static @NotNull
  @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // Resolves immediately in the current locale.
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull
  Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                       Object @NotNull ... params) {
    // Defers lookup until the supplier is called, so the text follows a later language change.
    return INSTANCE.getLazyMessage(key, params);
  }
}
