/*
 * Reports whether the web deployment plugin, looked up by its fixed plugin id, is installed, has a
 * descriptor and is enabled; all three must hold for the result to be true.
 */
package com.jetbrains.php;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;

public class PhpDeploymentAwareUtil {
  public static boolean isDeploymentPluginEnabled() {
    PluginId id = PluginId.getId("com.jetbrains.plugins.webDeployment");
    IdeaPluginDescriptor deploymentPluginDescriptor = PluginManagerCore.getPlugin(id);
    return PluginManagerCore.isPluginInstalled(id) && deploymentPluginDescriptor != null && deploymentPluginDescriptor.isEnabled();
  }
}
