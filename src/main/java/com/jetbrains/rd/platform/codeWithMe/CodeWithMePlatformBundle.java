package com.jetbrains.rd.platform.codeWithMe;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Resolves the session platform's user-visible text from the messages.CodeWithMePlatformBundle resource bundle.
 */
public final class CodeWithMePlatformBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.CodeWithMePlatformBundle";
  public static final CodeWithMePlatformBundle INSTANCE = new CodeWithMePlatformBundle();

  private CodeWithMePlatformBundle() { super(BUNDLE); }

  /**
   * Formats the text immediately; the PropertyKey annotation lets the IDE check the key against
   * BUNDLE.
   */
  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * Defers the lookup until get() runs, so the text follows a language change made after this
   * call.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
