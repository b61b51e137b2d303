// Stand-in for the IDE platform's stubElementTypeHolder descriptor bean: names a class whose static fields are stub element types.
package com.intellij.psi.stubs;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginAware;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;

public final class StubElementTypeHolderEP implements PluginAware {
  public static final ExtensionPointName<StubElementTypeHolderEP> EP_NAME = ExtensionPointName.create("com.intellij.stubElementTypeHolder");

  @Attribute("class") public String holderClass;
  @Attribute("externalIdPrefix") public String externalIdPrefix;

  private PluginDescriptor myPluginDescriptor;

  @Override
  public void setPluginDescriptor(@NotNull PluginDescriptor pluginDescriptor) { myPluginDescriptor = pluginDescriptor; }

  /** Loads the holder class, which creates its stub element types. */
  public void initializeOptimized() {
    try {
      Class.forName(holderClass, true, myPluginDescriptor.getPluginClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("cannot load stub element type holder " + holderClass, e);
    }
  }
}
