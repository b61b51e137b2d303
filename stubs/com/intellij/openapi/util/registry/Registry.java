// Stand-in for the IDE platform's Registry: keys are read from system properties (-Dkey=value), unset keys are empty / false.
package com.intellij.openapi.util.registry;

public final class Registry {
  private Registry() { }

  public static RegistryValue get(String key) { return new RegistryValue(key); }

  public static String stringValue(String key) { return System.getProperty(key, ""); }

  public static boolean is(String key) { return Boolean.parseBoolean(stringValue(key)); }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static int intValue(String key, int defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }
}
