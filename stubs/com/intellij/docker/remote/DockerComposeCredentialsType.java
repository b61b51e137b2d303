// Stand-in for the IDE platform's DockerComposeCredentialsType: the "Docker Compose" connection kind of remote interpreters.
package com.intellij.docker.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import org.jetbrains.annotations.NotNull;

public class DockerComposeCredentialsType extends CredentialsType<DockerComposeCredentialsHolder> {
  private static final Key<DockerComposeCredentialsHolder> DOCKER_COMPOSE_CREDENTIALS = Key.create("DOCKER_COMPOSE_CREDENTIALS");
  private static final DockerComposeCredentialsType INSTANCE = new DockerComposeCredentialsType();

  protected DockerComposeCredentialsType() {
    super("Docker Compose", "docker-compose://");
  }

  public static @NotNull DockerComposeCredentialsType getInstance() {
    for (CredentialsType<?> type : EP_NAME.getExtensionList()) {
      if (type instanceof DockerComposeCredentialsType) return (DockerComposeCredentialsType)type;
    }
    return INSTANCE;
  }

  @Override
  public @NotNull Key<DockerComposeCredentialsHolder> getCredentialsKey() { return DOCKER_COMPOSE_CREDENTIALS; }

  @Override
  public @NotNull DockerComposeCredentialsHolder createCredentials() { return new DockerComposeCredentialsHolder(); }
}
