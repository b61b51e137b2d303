package com.jetbrains.gateway.ssh.deploy

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import java.nio.file.Path
import org.jetbrains.annotations.ApiStatus

/**
 * Implementations supply only the build-number overload; the host-status overload derives the
 * build and delegates to it.
 */
@ApiStatus.Internal
interface ClientDownloaderForDeploy {
  /**
   * Download the build of thin client
   *
   * @param hostStatus status of the host; the build number is taken from its app version
   * @return pair of paths for the downloaded client
   */
  suspend fun downloadThinClient(hostStatus: UnattendedHostStatus): Pair<Path, Path>? {
    // The app version is split on "-" and the second part is taken, so a version with no "-"
    // throws IndexOutOfBoundsException; for "IU-233.1234" the build is "233.1234".
    val buildVersion = hostStatus.appVersion.split("-")[1]
    return downloadThinClient(buildVersion)
  }

  /**
   * Download the build of thin client
   *
   * @param buildNumber build of the host
   * @return pair of paths for the downloaded client
   */
  suspend fun downloadThinClient(buildNumber: String): Pair<Path, Path>?
}
