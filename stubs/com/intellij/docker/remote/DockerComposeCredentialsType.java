// Stand-in for the IDE platform's DockerComposeCredentialsType: the "Docker Compose" connection kind of remote interpreters.
package com.intellij.docker.remote;

import com.intellij.openapi.util.Key;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHandler;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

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

  /** The id is docker-compose://SERVICE@FILE,FILE... with each "/" written as %2F (an interpreter path follows the id). */
  @Override
  public @NotNull RemoteCredentialsHandler getHandler(@NotNull DockerComposeCredentialsHolder credentials) {
    return new RemoteCredentialsHandler() {
      @Override
      public @NotNull String getId() {
        return getPrefix() + (credentials.getComposeServiceName() + "@" + String.join(",", credentials.getComposeFilePaths())).replace("/", "%2F");
      }

      @Override
      public void save(@NotNull Element rootElement) {
        if (credentials.getAccountName() != null) rootElement.setAttribute("DOCKER_ACCOUNT_NAME", credentials.getAccountName());
        if (credentials.getComposeServiceName() != null) rootElement.setAttribute("DOCKER_COMPOSE_SERVICE_NAME", credentials.getComposeServiceName());
        for (String path : credentials.getComposeFilePaths()) {
          rootElement.addContent(new Element("compose-file").setAttribute("path", path));
        }
        for (DockerEnvVarImpl env : credentials.getEnvs()) {
          if (env.getName() == null) continue;
          rootElement.addContent(new Element("compose-env").setAttribute("name", env.getName()).setAttribute("value", String.valueOf(env.getValue())));
        }
      }

      @Override
      public void load(@NotNull Element rootElement) {
        credentials.setAccountName(rootElement.getAttributeValue("DOCKER_ACCOUNT_NAME"));
        credentials.setComposeServiceName(rootElement.getAttributeValue("DOCKER_COMPOSE_SERVICE_NAME"));
        List<String> paths = new ArrayList<>();
        for (Element file : rootElement.getChildren("compose-file")) paths.add(file.getAttributeValue("path"));
        credentials.setComposeFilePaths(paths);
        List<DockerEnvVarImpl> envs = new ArrayList<>();
        for (Element env : rootElement.getChildren("compose-env")) envs.add(new DockerEnvVarImpl(env.getAttributeValue("name"), env.getAttributeValue("value")));
        credentials.setEnvs(envs);
      }
    };
  }
}
