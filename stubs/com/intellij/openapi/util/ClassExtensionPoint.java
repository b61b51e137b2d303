// Stand-in for the IDE platform's ClassExtensionPoint: a descriptor bean naming an implementation for a class of objects (forClass).
package com.intellij.openapi.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassExtensionPoint<T> implements PluginAware {
  @Attribute("forClass")
  public String forClass;

  @Attribute("implementationClass")
  public String implementationClass;

  private PluginDescriptor myPluginDescriptor;
  private volatile T myInstance;
  private volatile Class<?> myForClass;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  /** The class named by forClass, or null when it cannot be loaded. */
  public @Nullable Class<?> getForClass() {
    if (myForClass == null && forClass != null) {
      try {
        ClassLoader loader = myPluginDescriptor != null ? myPluginDescriptor.getPluginClassLoader() : getClass().getClassLoader();
        myForClass = Class.forName(forClass, false, loader);
      }
      catch (ClassNotFoundException e) {
        return null;
      }
    }
    return myForClass;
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
