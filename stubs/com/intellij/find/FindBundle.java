// Stand-in for the IDE platform's FindBundle: texts of the find and find-usages features.
package com.intellij.find;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

public final class FindBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.FindBundle";
  private static final FindBundle INSTANCE = new FindBundle();

  private FindBundle() { super(BUNDLE); }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return () -> INSTANCE.getMessage(key, params);
  }
}
