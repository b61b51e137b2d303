// Stand-in for the IDE platform's FileTypeExtensionPoint: a descriptor bean naming a file type and the class registered for it.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public class FileTypeExtensionPoint<T> implements PluginAware {
  @Attribute("filetype")
  public String filetype;

  @Attribute("implementationClass")
  public String implementationClass;

  private PluginDescriptor myPluginDescriptor;
  private volatile T myInstance;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) {
    myPluginDescriptor = pluginDescriptor;
  }

  public String getKey() {
    return filetype;
  }

  public @NotNull T getInstance() {
    T instance = myInstance;
    if (instance == null) {
      synchronized (this) {
        if (myInstance == null) {
          myInstance = ApplicationManager.getApplication().instantiateClass(implementationClass, myPluginDescriptor);
        }
        instance = myInstance;
      }
    }
    return instance;
  }
}
