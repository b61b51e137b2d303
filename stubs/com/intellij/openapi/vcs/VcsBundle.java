// Stand-in for the IDE platform's VcsBundle (messages/VcsBundle.properties of the stand-in): texts of the version control actions.
package com.intellij.openapi.vcs;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class VcsBundle extends DynamicBundle {
  private static final VcsBundle INSTANCE = new VcsBundle();

  private VcsBundle() { super("messages.VcsBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
