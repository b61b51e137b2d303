// Stand-in for the IDE platform's Registry: keys are read from system properties (-Dkey=value), unset keys are empty / false.
package com.intellij.openapi.util.registry;

public final class Registry {
  private Registry() { }

  public static RegistryValue get(String key) { return new RegistryValue(key); }

  public static String stringValue(String key) { return System.getProperty(key, ""); }

  /**
   * Unset keys read as false here; the platform throws MissingResourceException for undeclared
   * keys.
   */
  public static boolean is(String key) { return Boolean.parseBoolean(stringValue(key)); }

  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /** The key's value: the system property, else the default its descriptor declares; a key with neither is an error. */
  public static int intValue(String key) {
    String value = System.getProperty(key);
    if (value == null) {
      for (RegistryKeyBean bean : com.intellij.openapi.extensions.ExtensionPointName.<RegistryKeyBean>create("com.intellij.registryKey").getExtensionList()) {
        if (key.equals(bean.key)) value = bean.defaultValue;
      }
    }
    if (value == null) throw new java.util.MissingResourceException("registry key not declared: " + key, Registry.class.getName(), key);
    return Integer.parseInt(value.trim());
  }

  public static int intValue(String key, int defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }
}
