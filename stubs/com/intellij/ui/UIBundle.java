// Stand-in for the IDE platform's UIBundle (messages/UIBundle.properties of the stand-in): texts of common user interface parts.
package com.intellij.ui;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class UIBundle extends DynamicBundle {
  private static final UIBundle INSTANCE = new UIBundle();

  private UIBundle() { super("messages.UIBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
