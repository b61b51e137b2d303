// Stand-in for the IDE platform's DockerCredentialsHolder: the Docker server and image an interpreter runs in.
package com.intellij.docker.remote;

import com.intellij.openapi.util.Ref;
import com.intellij.remote.RemoteSdkAdditionalData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class DockerCredentialsHolder {
  private String myAccountName;
  private String myImageName;

  /** The Docker credentials of the SDK data; null when it is reached another way. */
  public static @Nullable DockerCredentialsHolder tryGetDockerCredentials(@NotNull RemoteSdkAdditionalData<?> data) {
    Ref<DockerCredentialsHolder> result = Ref.create();
    data.switchOnConnectionType(new DockerCredentialsCase() {
      @Override
      public void process(DockerCredentialsHolder credentials) {
        result.set(credentials);
      }
    });
    return result.get();
  }

  public String getAccountName() { return myAccountName; }

  public void setAccountName(String accountName) { myAccountName = accountName; }

  public String getImageName() { return myImageName; }

  public void setImageName(String imageName) { myImageName = imageName; }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerCredentialsHolder other && Objects.equals(myAccountName, other.myAccountName) &&
           Objects.equals(myImageName, other.myImageName);
  }

  @Override
  public int hashCode() { return Objects.hash(myAccountName, myImageName); }
}
