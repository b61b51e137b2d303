// Stand-in for the IDE platform's fileType descriptor bean: names a file type class (or its static field) and the extensions it claims.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public final class FileTypeBean implements PluginAware {
  @Attribute("name") public String name;
  @Attribute("implementationClass") public String implementationClass;
  @Attribute("fieldName") public String fieldName;
  @Attribute("language") public String language;
  @Attribute("extensions") public String extensions = "";
  @Attribute("fileNames") public String fileNames = "";

  private PluginDescriptor myPluginDescriptor;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public PluginDescriptor getPluginDescriptor() { return myPluginDescriptor; }
}
