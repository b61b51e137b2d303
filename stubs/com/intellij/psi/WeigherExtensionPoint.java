// Stand-in for the IDE platform's WeigherExtensionPoint: a descriptor bean naming a weigher class and the key (kind of weighing) it is for.
package com.intellij.psi;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public class WeigherExtensionPoint implements PluginAware {
  @Attribute("key")
  public String key;

  @Attribute("implementationClass")
  public String implementationClass;

  @Attribute("id")
  public String id;

  private PluginDescriptor myPluginDescriptor;
  private volatile Weigher<?, ?> myInstance;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public @NotNull Weigher<?, ?> getInstance() {
    Weigher<?, ?> instance = myInstance;
    if (instance == null) {
      synchronized (this) {
        if (myInstance == null) {
          myInstance = ApplicationManager.getApplication().instantiateClass(implementationClass, myPluginDescriptor);
          if (id != null) myInstance.setDebugName(id);
        }
        instance = myInstance;
      }
    }
    return instance;
  }
}
