/*
 * Looks up localized strings for the remote PHP SDK code in the messages.PhpRemoteSdkBundle
 * resource bundle through one shared instance, either at once or lazily.
 */
package com.jetbrains.php.remote;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PhpRemoteSdkBundle extends DynamicBundle {
  private static final @NonNls String BUNDLE = "messages.PhpRemoteSdkBundle";

  public static final PhpRemoteSdkBundle INSTANCE = new PhpRemoteSdkBundle();

  private PhpRemoteSdkBundle() { super(BUNDLE); }

  public static @NotNull
  @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * Returns a Supplier that resolves the key and formats the params each time get is called,
   * instead of at creation.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
