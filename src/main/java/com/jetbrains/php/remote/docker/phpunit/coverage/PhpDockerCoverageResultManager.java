/*
 * Hands PHPUnit a path for its coverage file inside the container and later downloads that file
 * back to the host from a Docker Compose service container. `processCoverageFile` stores both the
 * local and the remote path in fields, so it must run before `copyFromRemote`, which reads them.
 * `copyFromRemote` acts only for Compose interpreters started with EXEC. It resolves credentials
 * and a runtime on the calling thread, then downloads on a pooled thread. Failures are only logged
 * as warnings.
 */
package com.jetbrains.php.remote.docker.phpunit.coverage;

import com.intellij.docker.RemoteDockerRuntimeUtil;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.remote.DockerComposeContainerUtil;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.docker.PhpDockerProcessUtil;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeStartCommand;
import com.jetbrains.php.remote.docker.compose.PhpDockerComposeTypeData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;
import com.jetbrains.php.remote.phpunit.coverage.PhpRemoteCoverageResultManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpDockerCoverageResultManager extends PhpRemoteCoverageResultManager {
  private static final Logger LOG = Logger.getInstance(PhpDockerCoverageResultManager.class);
  /**
   * Fixed directory inside the container where the coverage file is written; the trailing slash
   * lets a file name be appended directly.
   */
  private static final String COVERAGE_DIR = "/opt/phpstorm-coverage/";
  private final PhpRemoteSdkAdditionalData mySdkData;
  private String myLocalPath;
  private String myRemotePath;

  public PhpDockerCoverageResultManager(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    super(sdkData);
    mySdkData = sdkData;
  }

  @Override
  public @NotNull String processCoverageFile(@NotNull String localPath) {
    myLocalPath = localPath;
    // Only the file name of the local path is kept, so a local "/home/u/tmp/cov.xml" maps to
    // "/opt/phpstorm-coverage/cov.xml"; two local files with the same name map to one remote path.
    myRemotePath = COVERAGE_DIR + PathUtil.getFileName(localPath);
    return myRemotePath;
  }

  @Override
  protected void copyFromRemote(@NotNull Project project) {
    PhpRemoteSdkTypeData typeData = mySdkData.getTypeData();
    // Every other interpreter type, and Compose with another start command, falls through and the
    // method does nothing.
    if (typeData instanceof PhpDockerComposeTypeData &&
        ((PhpDockerComposeTypeData)typeData).getCommand() == PhpDockerComposeStartCommand.EXEC) {
      // check credentials
      DockerComposeCredentialsHolder holder = PhpDockerProcessUtil.tryGetDockerCredentials(mySdkData);
      // Without credentials the copy is skipped silently, with no log entry.
      if (holder == null) return;
      // create runtime
      final RemoteDockerRuntime runtime;
      try {
        runtime = PhpDockerProcessUtil.createDockerRuntime(holder, project);
      }
      catch (RemoteSdkException | ServerRuntimeException e) {
        // A runtime that cannot be created ends the copy with only a warning.
        LOG.warn(PhpBundle.message("docker.compose.coverage.file.failed.to.copy"));
        return;
      }
      // copy to local
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          DockerAgentContainer serviceContainer =
            DockerComposeContainerUtil.findContainerByServiceName(project, runtime, holder, true);
          // When no container matches the service name, nothing is downloaded and nothing is
          // logged.
          if (serviceContainer != null) {
            final File targetFile = new File(myLocalPath);
            RemoteDockerRuntimeUtil.download(serviceContainer, runtime.getAgentExecutor(), myRemotePath, targetFile, (Map)null, null);
          }
        }
        catch (FileNotFoundException e) {
          LOG.warn(PhpBundle.message("docker.compose.coverage.file.is.not.found"));
        }
        catch (ExecutionException | ServerRuntimeException e) {
          LOG.warn(PhpBundle.message("docker.compose.coverage.file.failed.to.copy"));
        }
        catch (IOException e) {
          LOG.warn(PhpBundle.message("docker.compose.coverage.file.failed.to.extract"));
        }
      });
    }
  }
}
