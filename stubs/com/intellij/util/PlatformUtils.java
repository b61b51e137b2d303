// Stand-in for the IDE platform's PlatformUtils: the running product is named by the idea.platform.prefix property.
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() { }

  /**
   * With the property unset this returns Gateway, unlike the platform, which defaults to idea.
   */
  public static String getPlatformPrefix() { return System.getProperty("idea.platform.prefix", "Gateway"); }

  public static boolean isGateway() { return "Gateway".equals(getPlatformPrefix()); }
  public static boolean isPhpStorm() { return "PhpStorm".equals(getPlatformPrefix()); }

  public static boolean isIdeaUltimate() { return "idea".equals(getPlatformPrefix()); }
}
