/*
 * Looks up localized Codeception plugin messages in the messages.CodeceptionBundle resource bundle
 * through one shared instance, either at once or as a lazy supplier.
 */
package com.jetbrains.php.codeception;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class CodeceptionBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.CodeceptionBundle";
  private static final CodeceptionBundle INSTANCE = new CodeceptionBundle();

  private CodeceptionBundle() {
    super(BUNDLE);
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    // Returns a supplier, so the text is resolved when it is read rather than when this is called.
    return INSTANCE.getLazyMessage(key, params);
  }
}
