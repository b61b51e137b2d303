// Stand-in for the IDE platform's AbstractBundle: messages read from a properties bundle on the class path.
package com.intellij;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public abstract class AbstractBundle {
  private final String myPathToBundle;
  private final Class<?> myBundleClass;
  private ResourceBundle myBundle;

  protected AbstractBundle(@NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    myBundleClass = getClass();
  }

  protected AbstractBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    myBundleClass = bundleClass;
  }

  public @NotNull ResourceBundle getResourceBundle() {
    // This stub always reads the bundle for Locale.ROOT, while the platform picks the bundle by
    // locale.
    if (myBundle == null) myBundle = ResourceBundle.getBundle(myPathToBundle, java.util.Locale.ROOT, myBundleClass.getClassLoader());
    return myBundle;
  }

  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    return message(getResourceBundle(), key, params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public boolean containsKey(@NotNull String key) { return getResourceBundle().containsKey(key); }

  public @Nullable String messageOrNull(@NotNull String key, Object @NotNull ... params) {
    return containsKey(key) ? getMessage(key, params) : null;
  }

  public static @NotNull String message(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    String value;
    try {
      value = bundle.getString(key);
    }
    catch (MissingResourceException e) {
      return "!" + key + "!";
    }
    return params.length == 0 && !value.contains("''") ? value : MessageFormat.format(value, params);
  }

  public static @Nullable String messageOrDefault(@Nullable ResourceBundle bundle, @NotNull String key, @Nullable String defaultValue,
                                                  Object @NotNull ... params) {
    if (bundle == null || !bundle.containsKey(key)) return defaultValue == null ? null : MessageFormat.format(defaultValue, params);
    return message(bundle, key, params);
  }
}
