// Stand-in for the IDE platform's thin client launcher: fetches the client for the link's build and runs its launcher with the link.
package com.intellij.remoteDev.downloader

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.getFragmentParameters
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

object CodeWithMeGuestLauncher {
  /**
   * Unpacks the client archive of the link's build (cb) and starts bin/client.sh with the link as given; [onStarted] gets the process
   * lifetime. Runs in the caller, as under the platform's modal progress, so a failure reaches the caller at once.
   */
  fun downloadCompatibleClientAndLaunch(project: Project?, url: String, product: String, onStarted: (Lifetime) -> Unit) {
    val build = getFragmentParameters(URI(url))["cb"] ?: "unknown"
    val (clientArchive, _) = CodeWithMeClientDownloader.downloadClientAndJdk(build, EmptyProgressIndicator())
    val dir = clientArchive.resolveSibling(clientArchive.fileName.toString().removeSuffix(".tar.gz"))
    if (!Files.isDirectory(dir)) {
      Files.createDirectories(dir)
      ProcessBuilder("tar", "-xzf", clientArchive.toString(), "-C", dir.toString()).inheritIO().start().waitFor()
    }
    val launcher: Path = dir.resolve("bin/client.sh")
    val process = ProcessBuilder("sh", launcher.toString(), url).redirectErrorStream(true).start()
    val lifetime = LifetimeDefinition()
    process.onExit().thenRun { lifetime.terminate() }
    onStarted(lifetime)
  }
}
