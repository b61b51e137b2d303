/*
 * Supplies PHP helper scripts to Docker-based interpreters. A single static
 * DockerHelpersImageCreator is set up with the helpers service name, a version label key, the
 * in-container directory /opt/.phpstorm_helpers and an environment variable name, and packages the
 * local helpers root. The static methods hand out the volumes-from list and the shared volume that
 * this creator gives for a given Docker runtime. Instances build helper script paths from the
 * SDK's helpers path, and their update step does nothing.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.run.DockerHelpersImageCreator;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.remote.PhpRemoteTransfer;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerHelpersManager extends PhpSdkHelpersManager {
  private static final String PHPSTORM_HELPERS_SERVICE_NAME = "phpstorm_helpers";
  /**
   * Static, so every caller of the static methods goes through this one creator.
   */
  private static final DockerHelpersImageCreator myHelpersImageCreator =
    new DockerHelpersImageCreator(PHPSTORM_HELPERS_SERVICE_NAME, "com.jetbrains.phpstorm_helpers.version",
                                  "/opt/.phpstorm_helpers", "PHPSTORM_HELPERS_DIRECTORY", PHPSTORM_HELPERS_SERVICE_NAME) {

      @NotNull
      @Override
      protected List<File> getHelpersRoots() throws IOException {
        // The only root handed to the image creator is the local helpers directory from
        // PhpRemoteTransfer.
        return Collections.singletonList(new File(PhpRemoteTransfer.getHelpersRoot().getPath()));
      }
    };

  private final PhpRemoteSdkAdditionalData mySdkData;

  public PhpDockerHelpersManager(PhpRemoteSdkAdditionalData sdkData) {
    mySdkData = sdkData;
  }

  public static DockerVolumesFrom @NotNull [] getHelpersContainerVolumesFrom(RemoteDockerRuntime server) throws IOException,
                                                                                                                ServerRuntimeException {
    return myHelpersImageCreator.getHelpersContainerVolumesFrom(server);
  }

  @NotNull
  public static SharedVolume getHelpersContainerSharedVolume(RemoteDockerRuntime server) throws IOException,
                                                                                                ServerRuntimeException {
    return myHelpersImageCreator.getHelpersContainerSharedVolume(server);
  }

  @Nullable
  public String getHelperScript(@NotNull String fileName, Class<?> clazz) {
    // The path is built by joining the SDK's helpers path and the file name with "/", and clazz is
    // not consulted; for helpers path "/helpers" and "run.php" the result is "/helpers/run.php".
    return mySdkData.getHelpersPath() + "/" + fileName;
  }

  @Override
  public void update(@NotNull Project project, @Nullable JComponent container) {
  }
}
