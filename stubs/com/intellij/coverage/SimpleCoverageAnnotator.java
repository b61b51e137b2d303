// Stand-in for the IDE platform's SimpleCoverageAnnotator.
package com.intellij.coverage;

public abstract class SimpleCoverageAnnotator {
  /** The path in the form coverage data keys use: system-independent separators. */
  public static String getFilePath(String filePath) {
    return filePath == null ? null : filePath.replace('\\', '/');
  }
}
