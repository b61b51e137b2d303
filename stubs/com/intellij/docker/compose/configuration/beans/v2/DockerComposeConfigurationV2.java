// Stand-in for the IDE platform's DockerComposeConfigurationV2: a Compose file with a "services" section and maybe a version.
package com.intellij.docker.compose.configuration.beans.v2;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class DockerComposeConfigurationV2 implements DockerComposeConfiguration {
  private final String myVersion;
  private final List<String> myServiceNames;

  public DockerComposeConfigurationV2(@Nullable String version, @NotNull List<String> serviceNames) {
    myVersion = version;
    myServiceNames = List.copyOf(serviceNames);
  }

  /** The file's "version" field as written, e.g. "3.7"; null when the file has none. */
  public @Nullable String getVersion() { return myVersion; }

  @Override
  public @NotNull List<String> getServiceNames() { return myServiceNames; }
}
