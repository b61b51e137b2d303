// Stand-in for the IntelliLang plug-in's LanguageInjectionConfigBean: a plug-in's data file of language injections (EP injectionConfig).
package org.intellij.plugins.intelliLang;

import com.intellij.util.xmlb.annotations.Attribute;

public class LanguageInjectionConfigBean {
  /** The resource path of the file, as the plug-in's class loader finds it. */
  @Attribute("config")
  public String config;
}
