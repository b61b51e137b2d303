// Stand-in for the IDE platform's ApplicationInfo: the running build, from the idea.build property.
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

public final class ApplicationInfo {
  private static final ApplicationInfo ourInstance = new ApplicationInfo();

  public static ApplicationInfo getInstance() { return ourInstance; }

  /**
   * Read from a property here, not from the product's info file as in the platform.
   */
  public BuildNumber getBuild() { return BuildNumber.fromString(System.getProperty("idea.build", "GW-233.1")); }

  public String getFullApplicationName() { return System.getProperty("idea.platform.prefix", "Gateway") + " " + getBuild().asStringWithoutProductCode(); }
}
