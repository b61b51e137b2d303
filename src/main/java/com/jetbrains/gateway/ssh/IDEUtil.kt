/*
 * Builds the IDE list shown to users by merging installed and downloadable IDEs. It also turns a
 * remote host status into an InstalledIde by parsing its version string.
 */
package com.jetbrains.gateway.ssh

import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus

fun getIdeToShow(installed: List<InstalledIdeUIEx>, available: List<AvailableIde>): List<IdeWithStatus> {
  return mutableListOf<IdeWithStatus>().apply {
    addAll(installed.map {
      IdeWithStatus(it.product, it.buildNumber, IdeStatus.ALREADY_INSTALLED, null, it.pathToIde, it.presentableVersion, it.remoteDevType)
    })

    // An available IDE that matches an installed one by product and build number is dropped, so
    // each such pair appears once, as ALREADY_INSTALLED with no download.
    addAll(available.mapNotNull { ide ->
      val isNotInstalled = installed.find { ide.product == it.product && ide.buildNumber == it.buildNumber } == null
      if (isNotInstalled) IdeWithStatus(ide.product, ide.buildNumber, IdeStatus.DOWNLOAD, ide.download, null, ide.presentableVersion, ide.remoteDevType)
      else null
    })
  }
}

fun getInstalledIDEFrom(hostStatus: UnattendedHostStatus): InstalledIde {
  // The version must split on "-" into exactly two parts. For example, "AB-123.4" gives code "AB"
  // and build "123.4", while "AB-1-2" throws.
  val (productCodeFromStatus, buildNumberFromStatus) = hostStatus.appVersion.split("-")
                                                         .takeIf { it.size == 2 }
                                                       ?: throw IllegalArgumentException("Remote host returned strange backend version: \"${hostStatus.appVersion}\"")
  require(CodeWithMeClientDownloader.buildNumberRegex.matches(buildNumberFromStatus)) { "Remote host returned strange backend version, unable to parse build number: \"${hostStatus.appVersion}\"" }

  val ide = IntelliJPlatformProduct.fromProductCode(productCodeFromStatus) ?: throw IllegalArgumentException("Unknown product code: \"$productCodeFromStatus\"")
  return InstalledIde(ide, buildNumberFromStatus, hostStatus.idePath)
}
