// Stand-in for the IDE platform's DockerCredentialsType: the "Docker" connection kind of remote interpreters.
package com.intellij.docker.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHandler;
import org.jdom.Element;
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

  /** The id is docker://IMAGE with each "/" of the image written as %2F (an interpreter path follows the id). */
  @Override
  public @NotNull RemoteCredentialsHandler getHandler(@NotNull DockerCredentialsHolder credentials) {
    return new RemoteCredentialsHandler() {
      @Override
      public @NotNull String getId() {
        return getPrefix() + String.valueOf(credentials.getImageName()).replace("/", "%2F");
      }

      @Override
      public void save(@NotNull Element rootElement) {
        if (credentials.getAccountName() != null) rootElement.setAttribute("DOCKER_ACCOUNT_NAME", credentials.getAccountName());
        if (credentials.getImageName() != null) rootElement.setAttribute("DOCKER_IMAGE_NAME", credentials.getImageName());
      }

      @Override
      public void load(@NotNull Element rootElement) {
        credentials.setAccountName(rootElement.getAttributeValue("DOCKER_ACCOUNT_NAME"));
        credentials.setImageName(rootElement.getAttributeValue("DOCKER_IMAGE_NAME"));
      }
    };
  }
}
