// Stand-in for the IDE platform's DockerComposeCredentialsCase: what to do with credentials of the Docker Compose connection kind.
package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.ext.CredentialsCase;

public interface DockerComposeCredentialsCase extends CredentialsCase<DockerComposeCredentialsHolder> {
  @Override
  default CredentialsType<DockerComposeCredentialsHolder> getType() { return DockerComposeCredentialsType.getInstance(); }
}
