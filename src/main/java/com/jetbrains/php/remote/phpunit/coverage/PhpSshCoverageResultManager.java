/*
 * Coverage retrieval over SSH: it picks where on the remote host the report is written and
 * downloads it after the run. processCoverageFile must be called before the process ends, because
 * it records the local path and derives the remote one that copyFromRemote later uses.
 * copyFromRemote then downloads that single file with PhpRemoteTransfer, using the SDK's
 * credentials.
 */
package com.jetbrains.php.remote.phpunit.coverage;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.remote.PhpRemoteTransfer;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpSshCoverageResultManager extends PhpRemoteCoverageResultManager {
  private final static Logger LOG = Logger.getInstance(PhpSshCoverageResultManager.class);
  private String myLocalCoverage;
  private String myTargetCoverage;

  public PhpSshCoverageResultManager(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    super(sdkData);
  }

  @NotNull
  public String processCoverageFile(@NotNull String localPath) {
    myLocalCoverage = localPath;
    // Only the file name is kept and sanitized, then placed under the helpers path, e.g. helpers
    // "/opt/helpers" and local "/tmp/cov.xml" give "/opt/helpers/cov.xml".
    myTargetCoverage = mySdkData.getHelpersPath() + "/" + FileUtil.sanitizeFileName(PathUtil.getFileName(localPath));
    return myTargetCoverage;
  }

  @Override
  protected void copyFromRemote(@NotNull final Project project) {
    // Both fields stay null if processCoverageFile was never called; the download is then skipped
    // with a warning.
    if (StringUtil.isEmpty(myTargetCoverage) || StringUtil.isEmpty(myLocalCoverage)) {
      LOG.warn("Can not find target coverage report file: [" + myLocalCoverage + ", " + myTargetCoverage + "]");
      return;
    }

    List<PathMappingSettings.PathMapping> filesToTransfer =
      new SmartList<PathMappingSettings.PathMapping>(new PathMappingSettings.PathMapping(myLocalCoverage, myTargetCoverage));
    try {
      PhpRemoteTransfer remoteTransfer = new PhpRemoteTransfer(project, null, mySdkData.getRemoteSdkCredentials(project, false));
      remoteTransfer.downloadFromRemote(filesToTransfer);
    }
    catch (ExecutionException | InterruptedException e) {
      // Checked failures are rethrown unchecked so they propagate out of the termination listener.
      throw new RuntimeException(e);
    }
  }
}
