// Stand-in for the IDE platform's DefaultLiveTemplateEP: a live templates file that a plug-in bundles (com.intellij.defaultLiveTemplates).
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public final class DefaultLiveTemplateEP implements PluginAware {
  public static final ExtensionPointName<DefaultLiveTemplateEP> EP_NAME = ExtensionPointName.create("com.intellij.defaultLiveTemplates");

  /** The file's resource path in the plug-in, with or without its .xml extension. */
  @Attribute("file")
  public String file;

  private PluginDescriptor myPluginDescriptor;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public @NotNull ClassLoader getLoaderForClass() {
    return myPluginDescriptor != null ? myPluginDescriptor.getPluginClassLoader() : DefaultLiveTemplateEP.class.getClassLoader();
  }
}
