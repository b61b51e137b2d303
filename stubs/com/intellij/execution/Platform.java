// Stand-in for the IDE platform's Platform: the path conventions of an operating system family.
package com.intellij.execution;

import com.intellij.openapi.util.SystemInfo;

public enum Platform {
  WINDOWS('\\', ';', "\r\n"), UNIX('/', ':', "\n");

  private final char fileSeparator;
  private final char pathSeparator;
  private final String lineSeparator;

  Platform(char fileSeparator, char pathSeparator, String lineSeparator) {
    this.fileSeparator = fileSeparator;
    this.pathSeparator = pathSeparator;
    this.lineSeparator = lineSeparator;
  }

  public char getFileSeparator() { return fileSeparator; }

  public char getPathSeparator() { return pathSeparator; }

  public String getLineSeparator() { return lineSeparator; }

  public static Platform current() { return SystemInfo.isWindows ? WINDOWS : UNIX; }
}
