// Stand-in for the IDE platform's CommonBundle (messages/CommonBundle.properties of the stand-in): common button texts and titles.
package com.intellij;

import org.jetbrains.annotations.NotNull;

public final class CommonBundle extends DynamicBundle {
  private static final CommonBundle INSTANCE = new CommonBundle();

  private CommonBundle() { super("messages.CommonBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }

  public static @NotNull String getOkButtonText() { return message("button.ok"); }

  public static @NotNull String getCancelButtonText() { return message("button.cancel"); }

  public static @NotNull String getCloseButtonText() { return message("button.close"); }

  public static @NotNull String getErrorTitle() { return message("title.error"); }
}
