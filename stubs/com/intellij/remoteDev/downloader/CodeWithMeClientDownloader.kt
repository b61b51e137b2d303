// Stand-in for the IDE platform's thin client downloader: fetches client and runtime archives from the remotedev.client.url location.
package com.intellij.remoteDev.downloader

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.io.HttpRequests
import java.nio.file.Files
import java.nio.file.Path

object CodeWithMeClientDownloader {
  val buildNumberRegex = Regex("""[0-9]{3}\.(([0-9]+(\.[0-9]+)?)|SNAPSHOT)""")

  private fun fetch(name: String, indicator: ProgressIndicator): Path {
    val base = System.getProperty("remotedev.client.url") ?: error("No client location: set -Dremotedev.client.url=<url>")
    val target = Path.of(PathManager.getSystemPath(), "thin-clients", name)
    if (Files.exists(target)) return target
    Files.createDirectories(target.parent)
    indicator.text = "Downloading $name"
    return HttpRequests.request("${base.trimEnd('/')}/$name").saveToFile(target)
  }

  fun downloadClientAndJdk(buildNumber: String, indicator: ProgressIndicator): Pair<Path, Path> =
    fetch("client-$buildNumber.tar.gz", indicator) to fetch("jbr-$buildNumber.tar.gz", indicator)

  fun downloadClientAndJdk(buildNumber: String, runtimeVersion: String, indicator: ProgressIndicator): Pair<Path, Path> =
    fetch("client-$buildNumber.tar.gz", indicator) to fetch("jbr-$runtimeVersion.tar.gz", indicator)
}
