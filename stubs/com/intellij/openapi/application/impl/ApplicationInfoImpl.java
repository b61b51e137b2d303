// Stand-in for the IDE platform's ApplicationInfoImpl: the product's version data, from the build number (idea.build).
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.util.BuildNumber;
import org.jetbrains.annotations.NotNull;

public final class ApplicationInfoImpl {
  private static final ApplicationInfoImpl ourInstance = new ApplicationInfoImpl();

  private ApplicationInfoImpl() { }

  public static @NotNull ApplicationInfoImpl getShadowInstance() { return ourInstance; }

  public @NotNull BuildNumber getBuild() { return ApplicationInfo.getInstance().getBuild(); }

  public @NotNull String getMajorVersion() { return String.valueOf(getBuild().getBaselineVersion()); }

  public @NotNull String getMinorVersion() {
    int[] components = getBuild().getComponents();
    return components.length > 1 ? String.valueOf(components[1]) : "0";
  }

  /**
   * Read from idea.is.eap here; the platform reads it from the product's info file.
   */
  public boolean isEAP() { return Boolean.getBoolean("idea.is.eap"); }

  /** Where the plug-in manager looks for plug-ins: set by idea.plugins.host, empty when none is set. */
  public @NotNull String getPluginManagerUrl() { return System.getProperty("idea.plugins.host", ""); }
}
