// Stand-in for the IDE platform's ConfigurableEP: the descriptor bean of a settings page; creates the page in its project or application.
package com.intellij.openapi.options;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public class ConfigurableEP<T extends UnnamedConfigurable> implements PluginAware {
  @Attribute("instance") public String instanceClass;
  @Attribute("id") public String id;
  @Attribute("displayName") public String displayName;
  @Attribute("parentId") public String parentId;
  @Attribute("key") public String key;
  @Attribute("bundle") public String bundle;
  @Attribute("provider") public String providerClass;

  private PluginDescriptor myPluginDescriptor;
  private ComponentManager myArea;

  public ConfigurableEP() { }

  /** A declaration read in the given project or application. */
  public ConfigurableEP(@NotNull ComponentManager area) { myArea = area; }

  /** Creates the page in the project or application the declaration was read in. */
  @SuppressWarnings("unchecked")
  public @NotNull T createConfigurable() {
    // Only instanceClass is used in this stub; the platform's ConfigurableEP can also make the
    // page through providerClass.
    ComponentManager area = myArea != null ? myArea : com.intellij.openapi.application.ApplicationManager.getApplication();
    return (T)area.instantiateClass(instanceClass, myPluginDescriptor);
  }

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  /** Creates the page in the given project or application (a project page gets the project in its constructor). */
  public @NotNull Configurable createConfigurable(@NotNull ComponentManager area) {
    if (instanceClass == null && providerClass != null) {
      Configurable configurable = createConfigurableFromProvider(area);
      if (configurable == null) throw new IllegalStateException("The provider " + providerClass + " makes no page here");
      return configurable;
    }
    return (Configurable)area.instantiateClass(instanceClass, myPluginDescriptor);
  }

  /** Makes the page through the declared provider; null when the provider says the page does not apply here. */
  public @org.jetbrains.annotations.Nullable Configurable createConfigurableFromProvider(@NotNull ComponentManager area) {
    ConfigurableProvider provider = (ConfigurableProvider)area.instantiateClass(providerClass, myPluginDescriptor);
    return provider.canCreateConfigurable() ? provider.createConfigurable() : null;
  }
}
