/*
 * Looks up localized plugin messages from the messages.RectorBundle resource bundle through one
 * shared instance.
 */
package com.jetbrains.php.rector;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class RectorBundle extends DynamicBundle {

  @NonNls
  public static final String BUNDLE = "messages.RectorBundle";

  private static final RectorBundle INSTANCE = new RectorBundle();

  private RectorBundle() {
    super(BUNDLE);
  }

  /**
   * Formats the message for key with params; the PropertyKey annotation lets the IDE check that
   * the key exists in BUNDLE.
   */
  @NotNull
  @Nls
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                               Object @NotNull ... params) {
    final String message = INSTANCE.getMessage(key, params);

    return message;
  }
}
