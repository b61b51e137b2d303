// Stand-in for the IDE platform's EnvironmentUtil (the process environment).
package com.intellij.util;

public final class EnvironmentUtil {
  private EnvironmentUtil() { }

  /**
   * Reads only this process's environment; the platform's version can also load the login shell's.
   */
  public static String getValue(String name) { return System.getenv(name); }
}
