// Stand-in for the IDE platform's TargetEnvironment: a prepared run target with its volumes, port bindings and processes.
package com.intellij.execution.target

import com.intellij.openapi.progress.ProgressIndicator
import java.io.IOException
import java.nio.file.Path

abstract class TargetEnvironment(open val request: TargetEnvironmentRequest) {

  /** Where a volume lives on the target: a fixed path or a fresh temporary folder. */
  sealed class TargetPath {
    /** A temporary folder on the target; the hint groups roots that may share one folder. */
    class Temporary @JvmOverloads constructor(val hint: String? = null,
                                              val parentDirectory: String? = null,
                                              val prefix: String? = null) : TargetPath() {
      override fun equals(other: Any?): Boolean =
        other is Temporary && other.hint == hint && other.parentDirectory == parentDirectory && other.prefix == prefix

      override fun hashCode(): Int = listOf(hint, parentDirectory, prefix).hashCode()

      override fun toString(): String = "Temporary(hint=$hint, parentDirectory=$parentDirectory, prefix=$prefix)"
    }

    class Persistent(val absolutePath: String) : TargetPath() {
      override fun equals(other: Any?): Boolean = other is Persistent && other.absolutePath == absolutePath

      override fun hashCode(): Int = absolutePath.hashCode()

      override fun toString(): String = "Persistent($absolutePath)"
    }
  }

  /** A local folder to be copied to the target before the run. */
  class UploadRoot @JvmOverloads constructor(val localRootPath: Path,
                                             val targetRootPath: TargetPath,
                                             val removeAtShutdown: Boolean = false) {
    override fun toString(): String = "UploadRoot($localRootPath -> $targetRootPath)"
  }

  /** A target folder to be copied back after the run; without a local path a temporary one is made. */
  class DownloadRoot(val localRootPath: Path?, val targetRootPath: TargetPath) {
    override fun toString(): String = "DownloadRoot($localRootPath <- $targetRootPath)"
  }

  /** A local folder that is the same folder as one on the target (kept in step by someone else). */
  class SynchronizedVolume(val localRootPath: Path, val targetPath: String)

  /** A target port reached from a local port (a fixed one, or a free one when null). */
  data class TargetPortBinding(val local: Int?, val target: Int)

  /** A local port reached from a target port (a fixed one, or one the target picks when null). */
  data class LocalPortBinding(val local: Int, val target: Int?)

  interface Volume {
    val localRoot: Path
    val targetRoot: String

    /** The target path of a path relative to the roots. */
    fun resolveTargetPath(relativePath: String): String
  }

  interface UploadableVolume : Volume {
    @Throws(IOException::class)
    fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator)
  }

  interface DownloadableVolume : Volume {
    @Throws(IOException::class)
    fun download(relativePath: String, progressIndicator: ProgressIndicator)
  }

  /** An environment that can send several uploads in one go. */
  interface BatchUploader {
    fun canUploadInBatches(): Boolean

    @Throws(IOException::class)
    fun runBatchUpload(uploads: List<Pair<UploadableVolume, String>>, targetProgressIndicator: TargetProgressIndicator)
  }

  abstract val uploadVolumes: Map<UploadRoot, UploadableVolume>

  abstract val downloadVolumes: Map<DownloadRoot, DownloadableVolume>

  abstract val targetPortBindings: Map<TargetPortBinding, Int>

  abstract val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding>

  abstract val targetPlatform: TargetPlatform

  /** Starts the command line on the target. */
  abstract fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process

  /** Releases what the environment holds (tunnels, connections). */
  abstract fun shutdown()
}
