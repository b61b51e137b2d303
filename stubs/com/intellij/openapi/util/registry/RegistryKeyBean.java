// Stand-in for the IDE platform's RegistryKeyBean: a registry key declared in a plug-in descriptor with its default value.
package com.intellij.openapi.util.registry;

import com.intellij.util.xmlb.annotations.Attribute;

public final class RegistryKeyBean {
  @Attribute("key")
  public String key;

  @Attribute("defaultValue")
  public String defaultValue;

  @Attribute("description")
  public String description;

  @Attribute("restartRequired")
  public boolean restartRequired;
}
