// Stand-in for the IDE platform's ExtensionComponentAdapter (one declared extension: its class name and plug-in).
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.extensions.PluginDescriptor;

public class ExtensionComponentAdapter {
  private final String implementationClassName;
  private final PluginDescriptor pluginDescriptor;

  public ExtensionComponentAdapter(String implementationClassName, PluginDescriptor pluginDescriptor) {
    this.implementationClassName = implementationClassName;
    this.pluginDescriptor = pluginDescriptor;
  }

  public String getAssignableToClassName() { return implementationClassName; }

  public PluginDescriptor getPluginDescriptor() { return pluginDescriptor; }
}
