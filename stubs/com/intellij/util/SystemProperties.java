// Stand-in for the IDE platform's SystemProperties: typed access to JVM system properties.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class SystemProperties {
  private SystemProperties() {
  }

  public static @NotNull String getUserName() { return System.getProperty("user.name", ""); }

  public static @NotNull String getUserHome() { return System.getProperty("user.home"); }

  public static @NotNull String getLineSeparator() { return System.lineSeparator(); }

  public static boolean getBooleanProperty(@NotNull String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static int getIntProperty(@NotNull String key, int defaultValue) {
    try {
      return Integer.parseInt(System.getProperty(key, String.valueOf(defaultValue)));
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
