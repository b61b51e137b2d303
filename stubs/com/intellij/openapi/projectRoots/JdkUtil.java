// Stand-in for the IDE platform's JdkUtil: checks on Java home folders.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Files;
import java.nio.file.Path;

public final class JdkUtil {
  private JdkUtil() { }

  /** Whether the folder holds a Java runtime: a bin/java launcher. */
  public static boolean checkForJre(@NotNull Path homePath) {
    return Files.isRegularFile(homePath.resolve("bin").resolve("java")) || Files.isRegularFile(homePath.resolve("bin").resolve("java.exe"));
  }
}
