// Stand-in for the IDE platform's NavigationService: makes navigation requests.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public final class NavigationService {
  private static final NavigationService INSTANCE = new NavigationService();

  public static @NotNull NavigationService instance() { return INSTANCE; }

  /** A request that navigates the navigatable itself. */
  public @NotNull NavigationRequest rawNavigationRequest(@NotNull Navigatable navigatable) {
    return new RawNavigationRequest(navigatable);
  }

  public static final class RawNavigationRequest implements NavigationRequest {
    private final Navigatable myNavigatable;

    private RawNavigationRequest(@NotNull Navigatable navigatable) { myNavigatable = navigatable; }

    public @NotNull Navigatable getNavigatable() { return myNavigatable; }
  }
}
