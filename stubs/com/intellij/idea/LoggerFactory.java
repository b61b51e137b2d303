// Stand-in for the IDE platform's LoggerFactory: where the log file is.
package com.intellij.idea;

import com.intellij.openapi.application.PathManager;

import java.nio.file.Path;

public final class LoggerFactory {
  private LoggerFactory() { }

  public static Path getLogFilePath() { return Path.of(PathManager.getLogPath(), "idea.log"); }
}
