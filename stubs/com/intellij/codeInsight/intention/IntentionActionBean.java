// Stand-in for the IDE platform's IntentionActionBean: a registered intention (intentionAction) naming its class and category.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Tag;
import org.jetbrains.annotations.NotNull;

public class IntentionActionBean implements PluginAware {
  public static final ExtensionPointName<IntentionActionBean> EP_NAME = ExtensionPointName.create("com.intellij.intentionAction");

  @Tag("className") public String className;
  @Tag("category") public String category;
  @Tag("language") public String language;

  private PluginDescriptor myPluginDescriptor;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public @NotNull IntentionAction instantiate() {
    return ApplicationManager.getApplication().instantiateClass(className, myPluginDescriptor);
  }
}
