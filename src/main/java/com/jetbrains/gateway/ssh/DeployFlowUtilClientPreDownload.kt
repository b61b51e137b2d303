package com.jetbrains.gateway.ssh

import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

// Downloads the thin client matching the build number of the given IDE
internal class DeployFlowUtilClientPreDownload(
  private val info: IdeInfo,
  private val closure: DeployFlowUtilFullDeployCycle,
  private val scope: CoroutineScope,
) : suspend (CoroutineScope) -> Pair<Path, Path>? {
  /**
   * The receiver scope is not used; the download depends only on the build number.
   */
  override suspend fun invoke(receiverScope: CoroutineScope): Pair<Path, Path>? {
    // Returns the client and runtime paths as produced by the downloader for this build, or null
    // when none is available.
    return closure.clientDownloader.downloadThinClient(info.buildNumber)
  }
}
