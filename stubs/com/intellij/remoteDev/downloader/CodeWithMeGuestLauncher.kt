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
      val tar = ProcessBuilder("tar", "-xzf", clientArchive.toString(), "-C", dir.toString()).redirectErrorStream(true).start()
      val message = tar.inputStream.readAllBytes().toString(Charsets.UTF_8).trim().substringBefore('\n')
      if (tar.waitFor() != 0) { dir.toFile().deleteRecursively(); Files.delete(clientArchive); error("Cannot unpack the client ${clientArchive.fileName}: $message") }
    }
    val launcher: Path = dir.resolve("bin/client.sh")
    if (!Files.isRegularFile(launcher)) { dir.toFile().deleteRecursively(); Files.delete(clientArchive); error("The client ${clientArchive.fileName} has no bin/client.sh") }
    val process = ProcessBuilder("sh", launcher.toString(), url).redirectErrorStream(true).start()
    val lifetime = LifetimeDefinition()
    process.onExit().thenRun { lifetime.terminate() }
    onStarted(lifetime)
  }
}
