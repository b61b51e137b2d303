// Stand-in for the IDE platform's ConfigurableWrapper: creates registered settings pages and unwraps them to their own class.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.UnnamedConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigurableWrapper {
  private ConfigurableWrapper() {
  }

  /** The page of a declaration, created in the declaration's project or application; null when it cannot be created. */
  @SuppressWarnings("unchecked")
  public static <T extends UnnamedConfigurable> @Nullable T wrapConfigurable(@NotNull ConfigurableEP<T> ep) {
    try {
      // Creates the page at once; the platform returns a wrapper that creates it later.
      return (T)ep.createConfigurable();
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  /** The configurable as the given class, or null when it is not one. */
  public static <T> @Nullable T cast(@NotNull Class<T> type, @Nullable UnnamedConfigurable configurable) {
    return type.isInstance(configurable) ? type.cast(configurable) : null;
  }
}
