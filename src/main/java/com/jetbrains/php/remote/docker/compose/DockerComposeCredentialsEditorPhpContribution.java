/*
 * Connects PHP to the Docker Compose credentials editor. It supplies a fixed default helpers
 * directory inside the container and looks up the registered PHP credentials contributor.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsEditorLanguageContribution;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.jetbrains.php.remote.docker.DockerComposeCredentialsPhpContributor;

import org.jetbrains.annotations.NotNull;

final class DockerComposeCredentialsEditorPhpContribution
  extends DockerComposeCredentialsEditorLanguageContribution<DockerComposeCredentialsPhpContributor> {

  @NotNull
  public String getDefaultHelpersPath() {
    return "/opt/.phpstorm_helpers";
  }

  @NotNull
  @Override
  public DockerComposeCredentialsPhpContributor getLanguageContribution() {
    // findExtensionOrFail throws if no PHP contributor is registered under this extension point,
    // rather than returning null.
    return CredentialsLanguageContribution.EP_NAME.findExtensionOrFail(DockerComposeCredentialsPhpContributor.class);
  }
}
