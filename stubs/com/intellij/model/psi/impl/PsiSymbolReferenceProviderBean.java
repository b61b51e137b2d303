// Stand-in for the IDE platform's descriptor bean of com.intellij.psi.symbolReferenceProvider: the host language and classes and the provider class.
package com.intellij.model.psi.impl;

import com.intellij.model.psi.PsiSymbolReferenceProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public class PsiSymbolReferenceProviderBean implements PluginAware {
  @Attribute("hostLanguage")
  public String hostLanguage;

  @Attribute("hostElementClass")
  public String hostElementClass;

  @Attribute("referenceClass")
  public String referenceClass;

  @Attribute("targetClass")
  public String targetClass;

  @Attribute("implementationClass")
  public String implementationClass;

  private PluginDescriptor myPluginDescriptor;
  private volatile PsiSymbolReferenceProvider myInstance;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public @NotNull PsiSymbolReferenceProvider getInstance() {
    PsiSymbolReferenceProvider instance = myInstance;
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
