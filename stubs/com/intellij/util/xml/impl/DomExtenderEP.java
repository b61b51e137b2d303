// Stand-in for the IDE platform's DomExtenderEP: the dom.extender descriptor bean naming a DOM class and the extender for it.
package com.intellij.util.xml.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xml.reflect.DomExtender;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DomExtenderEP implements PluginAware {
  public static final ExtensionPointName<DomExtenderEP> EP_NAME = ExtensionPointName.create("com.intellij.dom.extender");

  @Attribute("domClass")
  public String domClassName;

  @Attribute("extenderClass")
  public String extenderClassName;

  private PluginDescriptor myPluginDescriptor;
  private volatile DomExtender<?> myExtender;
  private volatile Class<?> myDomClass;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public synchronized @NotNull DomExtender<?> getExtender() {
    if (myExtender == null) {
      myExtender = ApplicationManager.getApplication().instantiateClass(extenderClassName, myPluginDescriptor);
    }
    return myExtender;
  }

  /** The DOM class the extender is for; null when it cannot be loaded. */
  public synchronized @Nullable Class<?> getDomClass() {
    if (myDomClass == null) {
      try {
        myDomClass = Class.forName(domClassName, false, getExtender().getClass().getClassLoader());
      }
      catch (ClassNotFoundException e) {
        return null;
      }
    }
    return myDomClass;
  }
}
