// Stand-in for the IDE platform's DockerCredentialsCase: what to do with credentials of the Docker connection kind.
package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.ext.CredentialsCase;

public interface DockerCredentialsCase extends CredentialsCase<DockerCredentialsHolder> {
  @Override
  default CredentialsType<DockerCredentialsHolder> getType() { return DockerCredentialsType.getInstance(); }
}
