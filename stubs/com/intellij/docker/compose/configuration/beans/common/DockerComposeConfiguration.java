// Stand-in for the IDE platform's DockerComposeConfiguration: what a set of Compose files declares.
package com.intellij.docker.compose.configuration.beans.common;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DockerComposeConfiguration {
  /** The names of the services, in the order the files declare them. */
  @NotNull List<String> getServiceNames();
}
