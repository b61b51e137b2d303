// Stand-in for the IDE platform's UsageViewBundle (messages/UsageViewBundle.properties of the stand-in).
package com.intellij.usageView;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class UsageViewBundle extends DynamicBundle {
  private static final UsageViewBundle INSTANCE = new UsageViewBundle();

  private UsageViewBundle() { super("messages.UsageViewBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }

  public static @NotNull String getReferencesString(int usagesCount, int filesCount) {
    return " (" + message("occurrence.info.reference", usagesCount, filesCount) + ")";
  }

  public static @NotNull String getOccurencesString(int usagesCount, int filesCount) {
    return " (" + message("occurrence.info.occurrence", usagesCount, filesCount) + ")";
  }
}
