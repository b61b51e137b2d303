// Stand-in for the IDE platform's InspectionEP: the registration of an inspection (names, group, level, class) as a descriptor bean.
package com.intellij.codeInspection;

import com.intellij.AbstractBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class InspectionEP implements PluginAware {
  @Attribute("implementationClass") public String implementationClass;
  @Attribute("shortName") public String shortName;
  @Attribute("displayName") public String displayName;
  @Attribute("key") public String key;
  @Attribute("bundle") public String bundle;
  @Attribute("groupKey") public String groupKey;
  @Attribute("groupBundle") public String groupBundle;
  @Attribute("groupName") public String groupName;
  @Attribute("groupPath") public String groupPath;
  @Attribute("enabledByDefault") public boolean enabledByDefault;
  @Attribute("level") public String level;
  @Attribute("language") public String language;
  /** Whether the inspection runs on the dialects of its language too (the languages based on it), unless the registration says no. */
  @Attribute("applyToDialects") public boolean applyToDialects = true;
  /** The class that shows the inspection's results in the results view, if not the default one. */
  @Attribute("presentation") public String presentation;

  private PluginDescriptor myPluginDescriptor;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  public @Nullable PluginDescriptor getPluginDescriptor() { return myPluginDescriptor; }

  /** The registered short name, else the one the class name implies. */
  public @NotNull String getShortName() {
    if (shortName != null && !shortName.isEmpty()) return shortName;
    String className = implementationClass.substring(implementationClass.lastIndexOf('.') + 1);
    return InspectionProfileEntry.getShortName(className);
  }

  public @Nullable String getDisplayName() {
    if (displayName != null) return displayName;
    return key == null ? null : message(bundle, key);
  }

  public @Nullable String getGroupDisplayName() {
    if (groupName != null) return groupName;
    return groupKey == null ? null : message(groupBundle != null ? groupBundle : bundle, groupKey);
  }

  public String @Nullable [] getGroupPath() {
    String name = getGroupDisplayName();
    if (groupPath == null) return name == null ? null : new String[]{name};
    String[] parents = groupPath.split(",");
    String[] path = java.util.Arrays.copyOf(parents, parents.length + (name == null ? 0 : 1));
    if (name != null) path[parents.length] = name;
    return path;
  }

  private @Nullable String message(@Nullable String bundleName, @NotNull String messageKey) {
    if (bundleName == null) return null;
    ClassLoader loader = myPluginDescriptor != null ? myPluginDescriptor.getPluginClassLoader() : getClass().getClassLoader();
    try {
      // This stub reads bundles for Locale.ROOT; the platform's class uses the bundle for the
      // IDE's chosen language.
      return AbstractBundle.message(ResourceBundle.getBundle(bundleName, Locale.ROOT, loader), messageKey);
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  /** A new instance of the registered class, given the names the registration sets. */
  public @NotNull InspectionProfileEntry instantiateTool() {
    InspectionProfileEntry tool = ApplicationManager.getApplication().instantiateClass(implementationClass, myPluginDescriptor);
    tool.setNames(getShortName(), getDisplayName(), getGroupDisplayName(), getGroupPath());
    return tool;
  }
}
