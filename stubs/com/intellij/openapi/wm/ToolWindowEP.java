// Stand-in for the IDE platform's ToolWindowEP: a tool window registered in a descriptor (toolWindow id, factoryClass).
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public class ToolWindowEP implements PluginAware {
  public static final ExtensionPointName<ToolWindowEP> EP_NAME = ExtensionPointName.create("com.intellij.toolWindow");

  @Attribute("id")
  public String id;

  @Attribute("factoryClass")
  public String factoryClass;

  private PluginDescriptor myPluginDescriptor;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  /** A new factory of the registered class. */
  public @NotNull ToolWindowFactory getToolWindowFactory() {
    return ApplicationManager.getApplication().instantiateClass(factoryClass, myPluginDescriptor);
  }
}
