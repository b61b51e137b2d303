package com.jetbrains.plugins.remotesdk;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Texts come from the resource bundle messages.RemoteSdkBundle.
 */
public final class RemoteSdkBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.RemoteSdkBundle";
  public static final RemoteSdkBundle INSTANCE = new RemoteSdkBundle();

  private RemoteSdkBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // Resolved at once, in the language active now.
    return INSTANCE.getMessage(key, params);
  }

  @NotNull
  public static Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // Resolved only when the supplier is asked, so the text follows the language active at that
    // moment.
    return INSTANCE.getLazyMessage(key, params);
  }
}
