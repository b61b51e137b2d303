// Stand-in for the IDE platform's IdeaPluginDescriptor: a loaded plug-in with its folder.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;

import java.nio.file.Path;

public interface IdeaPluginDescriptor extends PluginDescriptor {
  Path getPluginPath();
}
