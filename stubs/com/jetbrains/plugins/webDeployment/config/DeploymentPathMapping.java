// Stand-in for the web deployment plug-in's DeploymentPathMapping: a local folder and the server folder it is deployed to.
package com.jetbrains.plugins.webDeployment.config;

import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentPathMapping {
  private String myLocalPath = "";
  private String myDeployPath = "";

  public DeploymentPathMapping() { }

  public void setLocalPath(@NotNull String localPath) { myLocalPath = localPath; }

  public void setDeployPath(@NotNull String deployPath) { myDeployPath = deployPath; }

  public DeploymentPathMapping(@NotNull String localPath, @NotNull String deployPath) {
    myLocalPath = localPath;
    myDeployPath = deployPath;
  }

  public @NotNull String getLocalPath() { return myLocalPath; }

  public @NotNull String getDeployPath() { return myDeployPath; }

  /** The part of the server path under the deploy path, or null when it is not under it. */
  public static @Nullable String getPathRemainderForRemotePath(@NotNull WebServerConfig.RemotePath path, @NotNull WebServerConfig server,
                                                               @NotNull String deployPath) {
    return DeploymentPathUtils.getPathRemainder(deployPath, path.path, false);
  }

  /** The local path of a server path under this mapping's deploy path, or null. */
  public @Nullable String mapToLocalPath(@NotNull WebServerConfig.RemotePath path, @NotNull WebServerConfig server) {
    String remainder = getPathRemainderForRemotePath(path, server, myDeployPath);
    return remainder == null ? null : DeploymentPathUtils.join(myLocalPath, remainder, '/');
  }
}
