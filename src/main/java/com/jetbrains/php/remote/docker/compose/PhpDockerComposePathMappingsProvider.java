/*
 * Supplies path mappings for PHP interpreters that connect through Docker Compose. accepts limits
 * the provider to PHP remote SDK data using the Docker Compose connection type.
 * getPathMappingSettings pulls the Compose credentials from that data and hands the service name
 * and compose file list to DockerComposeMappingsCollector. Whenever a required piece is missing,
 * it returns an empty mapping set instead of failing.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerComposeMappingsCollector;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.ext.PathMappingProviderEx;
import com.intellij.remote.ext.PathMappingType;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.docker.PhpDockerProcessUtil;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerComposePathMappingsProvider extends PathMappingProviderEx {
  /**
   * Mappings from this provider are shown with a read-only icon and a tooltip naming the compose
   * file as their source.
   */
  private static final PathMappingType DOCKER_COMPOSE =
    new PathMappingType(AllIcons.Ide.Readonly, PhpBundle.messagePointer("tooltip.from", "docker-compose.yml"));

  @NotNull
  @Override
  public PathMappingType getMappingType() {
    return DOCKER_COMPOSE;
  }

  @NotNull
  @Override
  public String getProviderPresentableName(@NotNull RemoteSdkAdditionalData data) {
    return "Docker Compose";
  }

  @Override
  public boolean accepts(@Nullable RemoteSdkAdditionalData data) {
    // Both checks are needed. A non-PHP SDK on Docker Compose, or a PHP SDK on another connection
    // type, is rejected.
    return data instanceof PhpRemoteSdkAdditionalData && data.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @NotNull
  @Override
  public PathMappingSettings getPathMappingSettings(@NotNull Project project, @NotNull RemoteSdkAdditionalData data) {
    PathMappingSettings mappings = new PathMappingSettings();
    // This guards the cast below even when the caller skipped accepts.
    if (!(data instanceof PhpRemoteSdkAdditionalData)) {
      return mappings;
    }
    DockerComposeCredentialsHolder dockerCredentials = PhpDockerProcessUtil.tryGetDockerCredentials((PhpRemoteSdkAdditionalData)data);
    // Without a service name there is no service whose volumes could be mapped, so nothing is
    // collected.
    if (dockerCredentials == null || StringUtil.isEmpty(dockerCredentials.getComposeServiceName())) {
      return mappings;
    }

    final List<String> composeFilePaths = dockerCredentials.getComposeFilePaths();
    if (!composeFilePaths.isEmpty()) {
      // The first compose file is passed to the collector's constructor, and the full list is
      // passed to collect along with the service name.
      DockerComposeMappingsCollector collector = new DockerComposeMappingsCollector(composeFilePaths.get(0));
      mappings.addAll(collector.collect(dockerCredentials.getComposeServiceName(), composeFilePaths));
    }
    return mappings;
  }
}
