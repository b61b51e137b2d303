// Stand-in for the HTTP client plug-in's RestClientBundle (messages/RestClientBundle.properties of the stand-in).
package com.intellij.httpClient.execution;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class RestClientBundle extends DynamicBundle {
  private static final RestClientBundle INSTANCE = new RestClientBundle();

  private RestClientBundle() { super("messages.RestClientBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
