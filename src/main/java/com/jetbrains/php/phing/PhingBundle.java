/*
 * Gives access to the messages.PhingBundle resource bundle. message formats the text at once,
 * while messagePointer returns a Supplier that looks the text up only when get is called. The
 * Supplier can therefore reflect the bundle at that time.
 */
package com.jetbrains.php.phing;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class PhingBundle extends DynamicBundle {
  @NonNls
  private static final String BUNDLE = "messages.PhingBundle";
  private static final PhingBundle INSTANCE = new PhingBundle();

  private PhingBundle() {
    super(BUNDLE);
  }

   public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
     return INSTANCE.getMessage(key, params);
   }

   public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                               Object @NotNull ... params) {
     return INSTANCE.getLazyMessage(key, params);
   }
 }
