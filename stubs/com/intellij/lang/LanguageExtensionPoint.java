// Stand-in for the IDE platform's LanguageExtensionPoint: a descriptor bean naming a language and the class registered for it.
package com.intellij.lang;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public class LanguageExtensionPoint<T> implements PluginAware {
  @Attribute("language")
  public String language;

  @Attribute("implementationClass")
  public String implementationClass;

  private PluginDescriptor myPluginDescriptor;
  private volatile T myInstance;

  public LanguageExtensionPoint() { }

  public LanguageExtensionPoint(@NotNull String language, @NotNull T instance) {
    this.language = language;
    this.implementationClass = instance.getClass().getName();
    myInstance = instance;
  }

  public String getKey() { return language; }

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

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
