/*
 * Connects WSL to the PHP remote-interpreter framework. It accepts SDK data whose connection type
 * is the WSL credentials type, and for that data it hands out WSL-specific process runners, helper
 * managers, coverage managers and file transfers. File transfer writes files locally, then returns
 * their WSL paths. No debug error detector is provided, SDK properties are unsupported, and the
 * remote host is loopback unless a WSL2 project's cached phpinfo names one.
 */
package com.jetbrains.php.remote.wsl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.wsl.remoteSdk.WSLCredentialsType;
import com.jetbrains.php.config.interpreters.PhpInterpretersPhpInfoCacheImpl;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.config.interpreters.PhpSdkLocalFileTransfer;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.debug.PhpDebugErrorDetector;
import com.jetbrains.php.phpunit.coverage.PhpCoverageResultManager;
import com.jetbrains.php.remote.PhpRemoteProcessManager;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpWslRemoteProcessManager extends PhpRemoteProcessManager {

  @Override
  public boolean accepts(@NotNull PhpRemoteSdkAdditionalData data) {
    // Compares by identity against the single WSL credentials type instance.
    return WSLCredentialsType.getInstance() == data.getRemoteConnectionType();
  }


  @NotNull
  @Override
  public PhpRemoteProcessRunner getRemoteProcessRunner(@NotNull PhpRemoteSdkAdditionalData data) {
    return PhpWslRemoteProcessRunner.getInstance(data);
  }

  @NotNull
  @Override
  public PhpSdkHelpersManager getSdkHelpersManager(@NotNull PhpRemoteSdkAdditionalData data) {
    return PhpWslHelpersManager.getInstance(data);
  }

  @NotNull
  @Override
  public PhpCoverageResultManager getCoverageResultManager(@NotNull final PhpRemoteSdkAdditionalData data) {
    // A new coverage manager is created on every call, each one resolving its own distribution.
    return new PhpWslCoverageResultsManager(data);
  }

  @NotNull
  @Override
  public PhpSdkFileTransfer getSdkFileTransfer(@NotNull final PhpRemoteSdkAdditionalData data) {
    // Reuses local file transfer and only changes the returned path into WSL form.
    return new PhpSdkLocalFileTransfer() {
      // Resolved when the transfer object is created, from the data captured by this method.
      private final WSLDistribution myWSLDistribution = PhpWslUtils.getWslDistribution(data);

      @NotNull
      @Override
      public String createFile(@NotNull Project project,
                               @NotNull String path,
                               @NotNull String content,
                               @NotNull String tmpDirName,
                               int timeout)
              throws ExecutionException, IOException {
        // The superclass writes the file; myFile is read only after this call.
        super.createFile(project, path, content, tmpDirName, timeout);
        // Throws NullPointerException instead of returning null when the file path has no WSL
        // form.
        return Objects.requireNonNull(myWSLDistribution.getWslPath(myFile.getPath()));
      }
    };
  }

  @Nullable
  @Override
  public PhpDebugErrorDetector newErrorDetector(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData data) {
    // No debug error detector is offered for WSL interpreters.
    return null;
  }

  /**
   * @throws UnsupportedOperationException always; not supported for WSL interpreters.
   */
  @NotNull
  @Override
  public Map<String, String> getSdkProperties(@NotNull PhpRemoteSdkAdditionalData data) {
    throw new UnsupportedOperationException("This method should not been invoked");
  }

  @NotNull
  @Override
  public String getRemoteHost(@NotNull Project project, @NotNull String interpreterName, @NotNull PhpRemoteSdkAdditionalData data) {
    if (PhpWslUtils.isWsl2Project(project)) {
      PhpInfo phpInfo = PhpInterpretersPhpInfoCacheImpl.getInstance(project).getPhpInfo(interpreterName);
      String remoteHost = phpInfo == null ? null : phpInfo.getRemoteHost();
      return StringUtil.isNotEmpty(remoteHost) ? remoteHost : "127.0.0.1";
    } else {
      // Outside WSL2 projects the answer is always the loopback address.
      return "127.0.0.1";
    }
  }
}
