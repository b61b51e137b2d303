// Stand-in for the IDE platform's DockerCredentialsType: the "Docker" connection kind of remote interpreters.
package com.intellij.docker.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import org.jetbrains.annotations.NotNull;

public class DockerCredentialsType extends CredentialsType<DockerCredentialsHolder> {
  private static final Key<DockerCredentialsHolder> DOCKER_CREDENTIALS = Key.create("DOCKER_CREDENTIALS");
  private static final DockerCredentialsType INSTANCE = new DockerCredentialsType();

  protected DockerCredentialsType() {
    super("Docker", "docker://");
  }

  public static @NotNull DockerCredentialsType getInstance() {
    for (CredentialsType<?> type : EP_NAME.getExtensionList()) {
      if (type instanceof DockerCredentialsType) return (DockerCredentialsType)type;
    }
    return INSTANCE;
  }

  @Override
  public @NotNull Key<DockerCredentialsHolder> getCredentialsKey() { return DOCKER_CREDENTIALS; }

  @Override
  public @NotNull DockerCredentialsHolder createCredentials() { return new DockerCredentialsHolder(); }
}
