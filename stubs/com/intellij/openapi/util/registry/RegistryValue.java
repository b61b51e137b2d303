// Stand-in for the IDE platform's RegistryValue: a setting read from system properties.
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String myKey;

  RegistryValue(String key) { myKey = key; }

  public String getKey() { return myKey; }

  public String asString() { return Registry.stringValue(myKey); }

  public boolean asBoolean() { return Boolean.parseBoolean(asString()); }

  /** The system property, else the default the key's descriptor declares. */
  public int asInteger() { return Registry.intValue(myKey); }

  @Override
  public String toString() { return myKey + "=" + asString(); }

  public boolean isChangedFromDefault() { return System.getProperty(myKey) != null; }
}
