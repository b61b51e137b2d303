// Stand-in for the build tooling's BuildDependenciesManualRunOnly: finds the source checkout root from the working directory.
package org.jetbrains.intellij.build.dependencies;

import java.nio.file.Files;
import java.nio.file.Path;

public final class BuildDependenciesManualRunOnly {
  private BuildDependenciesManualRunOnly() { }

  /** The nearest folder, from the working directory up, that holds a "community" folder. */
  public static Path getCommunityRootFromWorkingDirectory() {
    Path current = Path.of("").toAbsolutePath();
    while (current != null) {
      if (Files.isDirectory(current.resolve("community"))) return current.resolve("community");
      current = current.getParent();
    }
    throw new IllegalStateException("No source checkout root above " + Path.of("").toAbsolutePath());
  }
}
