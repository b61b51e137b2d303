// Stand-in for the diagram plug-in's DiagramBundle: texts of the diagrams (categories, orderings, visibility).
package com.intellij.uml.utils;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

public final class DiagramBundle extends DynamicBundle {
  public static final String BUNDLE = "messages.DiagramBundle";
  private static final DiagramBundle INSTANCE = new DiagramBundle();

  private DiagramBundle() { super(BUNDLE); }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return () -> INSTANCE.getMessage(key, params);
  }
}
