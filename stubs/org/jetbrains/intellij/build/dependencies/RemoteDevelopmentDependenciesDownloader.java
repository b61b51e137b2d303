// Stand-in for the build tooling's RemoteDevelopmentDependenciesDownloader: takes already unpacked worker binaries under the checkout.
package org.jetbrains.intellij.build.dependencies;

import java.nio.file.Files;
import java.nio.file.Path;

public final class RemoteDevelopmentDependenciesDownloader {
  private RemoteDevelopmentDependenciesDownloader() { }

  /** There is no dependency server here: the binaries must already sit in build/remote-dev-workers of the checkout. */
  public static Path downloadAndExtractBinaries(Path communityRoot) {
    Path dir = communityRoot.resolve("build").resolve("remote-dev-workers");
    if (!Files.isDirectory(dir)) throw new IllegalStateException("No worker binaries in " + dir);
    return dir;
  }
}
