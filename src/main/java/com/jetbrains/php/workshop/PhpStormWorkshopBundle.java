package com.jetbrains.php.workshop;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PhpStormWorkshopBundle extends DynamicBundle {

  @NonNls
  private static final String BUNDLE = "messages.PhpStormWorkshopBundle";
  private static final PhpStormWorkshopBundle INSTANCE = new PhpStormWorkshopBundle();

  private PhpStormWorkshopBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static @Nls String message(
    @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params
  ) {
    return INSTANCE.getMessage(key, params);
  }

  @NotNull
  public static Supplier<@Nls String> messagePointer(
    @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params
  ) {
    // Returns a supplier that resolves the text only when called, so it can be built before the
    // message is shown.
    return INSTANCE.getLazyMessage(key, params);
  }
}
