/*
 * Sets up and tears down an SSH-backed target environment. The companion's create opens one SSH
 * session and builds the environment, whose constructor resolves the request's pending promises.
 * It then fills the environment's maps with upload and download volumes that pair local
 * directories with remote directories, and with the tunnels opened for the requested port
 * bindings. createProcess turns a targeted command line into an SSH exec process. When rsync is
 * enabled, create groups temporary upload roots under a shared local ancestor so runBatchUpload
 * can send each group as one rsync batch, minus exclusions taken from project exclude policies,
 * library source roots and the IDE's ignored-files list. shutdown removes the tunnels opened for
 * bindings and promises.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironment.BatchUploader
import com.intellij.execution.target.TargetEnvironment.DownloadRoot
import com.intellij.execution.target.TargetEnvironment.DownloadableVolume
import com.intellij.execution.target.TargetEnvironment.LocalPortBinding
import com.intellij.execution.target.TargetEnvironment.TargetPath
import com.intellij.execution.target.TargetEnvironment.TargetPath.Persistent
import com.intellij.execution.target.TargetEnvironment.TargetPath.Temporary
import com.intellij.execution.target.TargetEnvironment.TargetPortBinding
import com.intellij.execution.target.TargetEnvironment.UploadRoot
import com.intellij.execution.target.TargetEnvironment.UploadableVolume
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.remote.DeferredRemoteProcess
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.RSyncUtil
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.SshSession
import com.intellij.ssh.process.SshExecProcess
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MultiMap
import com.intellij.util.io.isAncestor
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import org.jetbrains.concurrency.runAsync
import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.function.Predicate

/**
 * The constructor is private, so instances come only from create. create passes in the same empty
 * HashMaps it fills after construction, so the volume and binding maps below hold their entries
 * only once create has returned.
 */
@Suppress("UnstableApiUsage")
class SshEnvironment private constructor(
  targetConfiguration: SshTargetEnvironmentConfiguration,
  request: SshRemoteEnvironmentRequest,
  private val credentials: RemoteCredentials,
  private val connectionBuilder: ConnectionBuilder,
  private val project: Project?,
  private val connection: SshSession,
  uploadVolumes: Map<UploadRoot, UploadableVolume>,
  downloadVolumes: Map<DownloadRoot, DownloadableVolume>,
  targetPortBindings: Map<TargetPortBinding, Int>,
  localPortBindings: Map<LocalPortBinding, ResolvedPortBinding>
) : TargetEnvironment(request), BatchUploader {

  /**
   * Re-declared with the SSH request type so the promise maps, configuration and target platform
   * used below are reachable.
   */
  override val request: SshRemoteEnvironmentRequest = request

  override val uploadVolumes: Map<UploadRoot, UploadableVolume> = uploadVolumes

  override val downloadVolumes: Map<DownloadRoot, DownloadableVolume> = downloadVolumes

  /**
   * Must stay above the init block: Kotlin runs property initializers and init blocks in textual
   * order, and init reads targetPlatform.
   */
  override val targetPlatform: TargetPlatform = request.targetPlatform

  override val targetPortBindings: Map<TargetPortBinding, Int> = targetPortBindings

  override val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding> = localPortBindings

  /**
   * Runs inside create right after the session is opened and before any volume or port binding is
   * made. Every pending promise in the request is completed here, so code waiting on them can
   * proceed even while create is still building volumes.
   */
  init {
    request.connectionBuilderPromise.setResult(connectionBuilder)
    // Each requested remote root gets a directory made now through the connection builder, with no
    // prefix. The promise receives the string that createRemoteDirectory returns, which may differ
    // from the requested path.
    request.uploadRootPromises.forEach { (requestedRemoteRootPath, remoteRootPromise) ->
      remoteRootPromise.setResult(createRemoteDirectory(
        connectionBuilder,
        targetPlatform.platform,
        targetConfiguration,
        requestedRemoteRootPath,
        null))
    }
    // For each requested target port, a local tunnel is opened on a random local port, and that
    // local port completes the promise. shutdown removes these tunnels through the same promises.
    request.portPromises.forEach { (targetPort, localPortPromise) ->
      localPortPromise.setResult(connection.addLocalTunnelWithRandomLocalPort("localhost", targetPort))
    }
    // This is the reverse direction: a remote tunnel on a random remote port forwards back to the
    // local port, and the promise receives localhost with that remote port.
    request.localPortPromises.forEach { (localPort, targetPortPromise) ->
      val remotePort = connection.addRemoteTunnelWithRandomRemotePort("localhost", localPort)
      targetPortPromise.setResult(HostPort("localhost", remotePort))
    }
  }

  override fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator): Process {
    val commands = try {
      // The zero timeout means the commands must already be collected when this is called. A
      // still-pending collection raises TimeoutException, which is rethrown as
      // java.util.concurrent.ExecutionException. A null result fails on the non-null assertion.
      commandLine.collectCommands().blockingGet(0, TimeUnit.SECONDS)!!
    }
    catch (err: TimeoutException) {
      throw ExecutionException("Failed to create SSH process due to timeout", err)
    }
    // GeneralCommandLine only carries the command, working directory, environment and input file
    // to the SSH process builder; nothing is run locally.
    val localCommandLine = GeneralCommandLine(commands)
    localCommandLine.setWorkDirectory(commandLine.workingDirectory)
    localCommandLine.withEnvironment(commandLine.environmentVariables)
    commandLine.inputFilePath?.let {
      localCommandLine.withInput(File(it))
    }

    // Only the presence of ptyOptions matters; its contents are not passed on.
    val allocatePty = commandLine.ptyOptions != null
    // On the dispatch thread the start is handed to runAsync, and the caller gets a
    // DeferredRemoteProcess wrapping that promise. On any other thread the process is started
    // synchronously and returned directly.
    return if (ApplicationManager.getApplication().isDispatchThread) {
      DeferredRemoteProcess(runAsync { startSshProcess(localCommandLine, allocatePty) })
    }
    else {
      startSshProcess(localCommandLine, allocatePty)
    }
  }

  /**
   * Builds the exec process from the stored connection builder and the PTY flag, and starts it.
   * Failures from start propagate to the caller.
   */
  private fun startSshProcess(commandLine: GeneralCommandLine, allocatePty: Boolean): SshExecProcess {
    return RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine).withAllocatePty(allocatePty).start()
  }

  override fun shutdown() {
    // Tunnels opened for the request promises and for the port bindings are removed here. Each
    // failure is logged so the remaining tunnels still get removed.
    targetPortBindings.values.forEach { localPort ->
      try {
        connection.removeLocalTunnel(localPort)
      }
      catch (err: Throwable) {
        LOG.info(err)
      }
    }
    // binding.targetEndpoint.port is the remote port that create either took from the binding or
    // received from addRemoteTunnelWithRandomRemotePort.
    localPortBindings.values.forEach { binding ->
      try {
        connection.removeRemoteTunnel(binding.targetEndpoint.port)
      }
      catch (err: Throwable) {
        LOG.info(err)
      }
    }
    // Removal is chained to each promise, so it happens once the port is known. The ports were set
    // in init, so these promises are already resolved by the time shutdown runs.
    request.portPromises.forEach { (_, localPortPromise) ->
      localPortPromise.then { localPort: Int ->
        try {
          connection.removeLocalTunnel(localPort)
        }
        catch (err: Throwable) {
          LOG.info(err)
        }
      }
    }
    request.localPortPromises.forEach { (_, promise) ->
      promise.then {
        try {
          connection.removeRemoteTunnel(it.port)
        }
        catch (err: Throwable) {
          LOG.info(err)
        }
      }
    }
  }

  /**
   * Batching is offered only when the request's configuration enables rsync, and runBatchUpload
   * relies on volumes built by the rsync branch of create.
   */
  override fun canUploadInBatches() = request.configuration.useRsync

  @Throws(IOException::class)
  override fun runBatchUpload(uploads: List<Pair<UploadableVolume, String>>, targetProgressIndicator: TargetProgressIndicator) {
    // Uploads are grouped by the (local shared path, remote shared path) pair from
    // NewSshVolume.getBatchPaths. Any volume without batch paths, including any that is not a
    // NewSshVolume, is uploaded on its own at once. For example, two uploads whose volumes report
    // (/w, /tmp/d) land in one group, while one whose volume reports null is sent immediately
    // through volume.upload.
    val batches = MultiMap<Pair<Path, String>, Pair<UploadableVolume, String>>()
    for (upload in uploads) {
      val volume = upload.first
      val batchPaths = (volume as? NewSshVolume)?.getBatchPaths()
      if (batchPaths != null) {
        batches.putValue(batchPaths, upload)
      } else {
        upload.first.upload(upload.second, targetProgressIndicator)
      }
    }

    // Each group is sent as one rsync call relative to its shared paths.
    for (entry in batches.entrySet()) {
      val localSharedPath = entry.key.first
      val remoteSharedPath = entry.key.second
      val paths = entry.value
      uploadWithRsync(localSharedPath, remoteSharedPath, paths, credentials, targetProgressIndicator)
    }
  }

  /**
   * Works out each upload's path relative to the shared local path. For example, shared path /w,
   * volume local root /w/a and upload path "src/M.kt" give "a/src/M.kt", which rsync places under
   * remoteSharedPath.
   */
  private fun uploadWithRsync(localSharedPath: Path,
                              remoteSharedPath: String,
                              paths: Collection<Pair<UploadableVolume, String>>,
                              credentials: RemoteCredentials,
                              targetProgressIndicator: TargetProgressIndicator) {
    // A single file is uploaded directly through its volume
    if (paths.size == 1) {
      val (volume, targetPath) = paths.iterator().next()
      volume.upload(targetPath, targetProgressIndicator)
      return
    }
    val relativePaths = ContainerUtil.map(paths) {
      localSharedPath.relativize(it.first.localRoot.resolve(it.second)).toString()
    }
    if (LOG.isDebugEnabled) {
      LOG.debug("RSync file content: $relativePaths")
    }
    // Exclusions are computed without a VirtualFile root, so all project excludes are considered.
    // The relative paths are passed as paths to retain, so an excluded directory that holds a file
    // in this batch is not excluded.
    RSyncUtil
      .uploadInBatchWithRSync(localSharedPath.toString(),
                              remoteSharedPath,
                              relativePaths,
                              credentials,
                              getRsyncExclusions(localSharedPath.toFile(), false, project, relativePaths),
                              true,
                              createIndicatorWrapper(targetProgressIndicator))
  }

  companion object {
    private val LOG = Logger.getInstance(SshEnvironment::class.java)

    /**
     * Steps run in this order: report the connection, connect, construct the environment (which
     * resolves the promises), build upload volumes, then download volumes, then target and local
     * port bindings. A failing connect throws before any environment exists. A failure in a later
     * step throws with the session and any tunnels already opened left in place.
     */
    @JvmStatic
    fun create(targetConfiguration: SshTargetEnvironmentConfiguration,
               request: SshRemoteEnvironmentRequest,
               connectionBuilder: ConnectionBuilder,
               credentials: RemoteCredentials,
               targetProgressIndicator: TargetProgressIndicator,
               project: Project?): SshEnvironment {
      val uploadVolumes = HashMap<UploadRoot, UploadableVolume>()
      val downloadVolumes = HashMap<DownloadRoot, DownloadableVolume>()
      val targetPortBindings = HashMap<TargetPortBinding, Int>()
      val localPortBindings = HashMap<LocalPortBinding, ResolvedPortBinding>()
      targetProgressIndicator.addSystemLine(RemoteSdkBundle.message("progress.text.connecting.to.0", connectionBuilder.host))
      val connection = connectionBuilder.connect()
      val environment = SshEnvironment(targetConfiguration, request, credentials, connectionBuilder, project,
                                       connection, uploadVolumes,
                                       downloadVolumes, targetPortBindings, localPortBindings)
      val sftpProgressTrackerFactory = makeSftpProgressTrackerFactory()
      val platform = request.targetPlatform.platform
      // Only Temporary roots with no parent directory take part in batching, grouped by their
      // hint, with null hints grouped together under "unknown". All other roots get a standalone
      // SSH volume at once.
      if (targetConfiguration.useRsync) {
        val pathsForBatches = MultiMap<String, UploadRoot>()
        for (uploadVolume in request.uploadVolumes) {
          val targetRootPath = uploadVolume.targetRootPath
          if (targetRootPath is Temporary && targetRootPath.parentDirectory == null) {
            val hint = targetRootPath.hint ?: "unknown"
            pathsForBatches.putValue(hint, uploadVolume)
          } else {
            uploadVolumes[uploadVolume] = createSshVolume(uploadVolume, project, connectionBuilder, platform, targetConfiguration,
                                                          targetProgressIndicator, credentials, sftpProgressTrackerFactory)
          }
        }

        // Each hint group is handled on its own, so roots with different hints never share a
        // remote directory.
        for ((_, affectedPaths) in pathsForBatches.entrySet()) {
          // These roots get a standalone volume without a shared folder
          val handledRoots = ArrayList<UploadRoot>()
          // Roots that contain another root of the batch are uploaded standalone.
          for (uploadRoot in affectedPaths) {
            val path = uploadRoot.localRootPath
            for (root in affectedPaths) {
              // A root that contains another root of the group gets its own volume. Roots already
              // given standalone volumes are skipped as the contained root, so of /a and /a/b,
              // only /a goes standalone and /a/b continues to the sharing step.
              if (uploadRoot != root && path.isAncestor(root.localRootPath) && !handledRoots.contains(root)) {
                uploadVolumes[uploadRoot] = createSshVolume(uploadRoot, project, connectionBuilder, platform, targetConfiguration,
                                                            targetProgressIndicator, credentials, sftpProgressTrackerFactory)
                handledRoots.add(uploadRoot)
                break
              }
            }
          }
          /// Populate `parts` with all roots and their ancestors
          val parts = MultiMap<Path, UploadRoot>()
          for (uploadRoot in affectedPaths) {
            if (handledRoots.contains(uploadRoot)) {
              continue
            }
            var path: Path? = uploadRoot.localRootPath
            while (path != null) {
              parts.putValue(path, uploadRoot)
              path = path.parent
            }
          }
          /// Process paths by using the closest ancestor directory that is shared among most roots
          /// for volume creation.
          /// Populated `handledRoots` for all entries considered.
          for (uploadRoot in affectedPaths) {
            if (handledRoots.contains(uploadRoot)) {
              continue
            }
            // Walks upward from the root's parent and moves sharingPath only when an ancestor has
            // strictly more sharers. The filesystem root, which has no parent, is never chosen.
            // With the roots above, x starts at 1, then /w/a gives 2 and /w gives 3, so
            // sharingPath is /w with 3 sharers; "/" is skipped.
            val rootPath = uploadRoot.localRootPath
            var mostSharers = parts[rootPath].size
            var sharingPath = rootPath
            var path: Path? = rootPath.parent
            while (path != null) {
              val numberOfRootsDependentOnPath = parts[path].size
              val parentPath = path.parent
              if (numberOfRootsDependentOnPath > mostSharers && parentPath != null) {
                mostSharers = numberOfRootsDependentOnPath
                sharingPath = path
              }
              path = parentPath
            }
            // No other unhandled root shares any ancestor with this root, so it gets a standalone
            // volume. It passes its own root and directory as batch paths, so runBatchUpload still
            // treats it as a batch group.
            if (mostSharers == 1) {
              uploadVolumes[uploadRoot] = createSshVolume(uploadRoot, project, connectionBuilder, platform, targetConfiguration,
                                                          targetProgressIndicator, credentials, sftpProgressTrackerFactory, true)
              handledRoots.add(uploadRoot)
              removeFromParts(parts, uploadRoot)
              continue
            }
            // Copied because removeFromParts changes parts[sharingPath] while the loop below runs.
            val pathSharers = ArrayList(parts[sharingPath])
            val tmpPathService = SshTempTargetPathsService.getInstance(project)
            // The cast holds because only Temporary roots were put into pathsForBatches. The
            // remote directory is keyed by this root's Temporary together with the shared path,
            // and the created path is stored back into the service.
            val temporary = uploadRoot.targetRootPath as Temporary
            val remoteRootPath = tmpPathService.getTargetPath(temporary, sharingPath, targetConfiguration)
            val targetDirectory: String = createRemoteDirectory(connectionBuilder, platform, targetConfiguration, remoteRootPath,
                                                                temporary.prefix)
            tmpPathService.setTargetPath(temporary, sharingPath, targetConfiguration, targetDirectory)
            targetProgressIndicator.addSystemLine(
              RemoteSdkBundle.message("progress.text.set.up.batch.uploading.volume.file.0.ssh.1.2", sharingPath,
                                      connectionBuilder.host, targetDirectory))
            /// Upload all volumes using the same shared path and target directory
            for (pathSharer in pathSharers) {
              // Each sharer's remote root is the shared target directory plus its path relative to
              // sharingPath. For example, /tmp/d with sharing path /w and root /w/a/x gives
              // /tmp/d/a/x on a "/" platform. Every sharer reports the same batch paths
              // (sharingPath, targetDirectory), so runBatchUpload puts them in one rsync group.
              val relativePath = sharingPath.relativize(pathSharer.localRootPath)
              uploadVolumes[pathSharer] = NewSshVolume(credentials, platform, sftpProgressTrackerFactory, pathSharer.localRootPath,
                                                       targetDirectory + platform.fileSeparator + relativePath,
                                                       targetConfiguration.useRsync,
                                                       project, sharingPath, targetDirectory)
              // Marking and removing the sharer keeps later roots in the group from counting it or
              // processing it again.
              handledRoots.add(pathSharer)
              removeFromParts(parts, pathSharer)
              targetProgressIndicator.addSystemLine("   $relativePath")
            }
          }
        }
      }
      else {
        // Without rsync, every upload root goes through createUploadableVolume, and no root is
        // batched.
        for (uploadVolume in request.uploadVolumes) {
          val targetRootPath = uploadVolume.targetRootPath
          uploadVolumes[uploadVolume] = createUploadableVolume(uploadVolume, request, targetRootPath, platform, project, connectionBuilder,
                                                               targetConfiguration, targetProgressIndicator, credentials,
                                                               sftpProgressTrackerFactory)

        }
      }

      for (downloadVolume in request.downloadVolumes) {
        // A download root with no local path gets a fresh local temporary directory.
        val localDirectory = downloadVolume.localRootPath ?: FileUtil.createTempDirectory("intellij-target.", "").toPath()
        val targetRootPath = downloadVolume.targetRootPath
        // Persistent targets use their absolute path as-is. Temporary targets get a directory
        // created with the root's prefix, and the created path is recorded in the service under
        // (root, local directory, configuration).
        val targetDirectory = when (targetRootPath) {
          is TargetPath.Persistent -> targetRootPath.absolutePath
          is TargetPath.Temporary -> {
            val tmpPathService = SshTempTargetPathsService.getInstance(project)
            val path = tmpPathService.getTargetPath(targetRootPath, localDirectory, targetConfiguration)
            path
              .let { createRemoteDirectory(connectionBuilder, platform, targetConfiguration, it, targetRootPath.prefix) }
              .also {
                tmpPathService.setTargetPath(targetRootPath, localDirectory, targetConfiguration, it)
              }
          }
          else -> error("Unexpected targetRootPath $targetRootPath")
        }
        targetProgressIndicator.addSystemLine(RemoteSdkBundle.message("progress.text.set.up.downloading.volume.file.0.ssh.1.2",
                                                                      localDirectory, connectionBuilder.host, targetDirectory))
        // Download volumes get no batch paths.
        downloadVolumes[downloadVolume] = NewSshVolume(credentials, platform, sftpProgressTrackerFactory, localDirectory, targetDirectory,
                                                       targetConfiguration.useRsync, project, null, null)
      }
      // A binding with a fixed local port uses that port; otherwise a random local port is taken.
      // The port used is recorded so shutdown can remove the tunnel.
      for (targetPortBinding in request.targetPortBindings) {
        val localPort: Int
        val local = targetPortBinding.local
        if (local != null) {
          localPort = local
          connection.addLocalTunnel(localPort, "localhost", targetPortBinding.target)
        }
        else {
          localPort = connection.addLocalTunnelWithRandomLocalPort("localhost", targetPortBinding.target)
        }
        targetPortBindings[targetPortBinding] = localPort
      }

      // A binding with a fixed remote port uses that port; otherwise a random remote port is
      // taken. The binding resolves to localhost:local on this side and localhost:targetPort on
      // the remote side.
      for (localPortBinding in request.localPortBindings) {
        val targetPort: Int
        val target = localPortBinding.target
        if (target != null) {
          targetPort = target
          connection.addRemoteTunnel(targetPort, "localhost", localPortBinding.local)
        }
        else {
          targetPort = connection.addRemoteTunnelWithRandomRemotePort("localhost", localPortBinding.local)
        }
        val localHostPort = HostPort("localhost", localPortBinding.local)
        val targetHostPort = HostPort("localhost", targetPort)
        localPortBindings[localPortBinding] = ResolvedPortBinding(localHostPort, targetHostPort)
      }

      return environment
    }

    /**
     * Removes the root from its own path and from every ancestor, so later sharer counts ignore
     * roots that already have a volume.
     */
    private fun removeFromParts(parts: MultiMap<Path, UploadRoot>, root: UploadRoot) {
      var path: Path? = root.localRootPath
      while (path != null) {
        parts.remove(path, root)
        path = path.parent
      }
    }

    @NlsSafe
    const val RSYNC = "rsync"

    /**
     * Forwards rsync's two progress lines to the target indicator's text and details.
     */
    fun createIndicatorWrapper(targetProgressIndicator: TargetProgressIndicator): RSyncUtil.IndicatorWrapper {
      return object : RSyncUtil.IndicatorWrapper {
        override fun setText(text: @NlsContexts.ProgressText String?) {
          targetProgressIndicator.text = text
        }

        override fun setText2(text: @NlsContexts.ProgressDetails String?) {
          targetProgressIndicator.details = text
        }
      }
    }

    private fun createUploadableVolume(uploadRoot: UploadRoot,
                                       request: SshRemoteEnvironmentRequest,
                                       targetRootPath: TargetPath,
                                       platform: Platform,
                                       project: Project?,
                                       connectionBuilder: ConnectionBuilder,
                                       targetConfiguration: SshTargetEnvironmentConfiguration,
                                       targetProgressIndicator: TargetProgressIndicator,
                                       credentials: RemoteCredentials,
                                       sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker): UploadableVolume {
      // Only a published root with a Persistent target becomes a PublishedVolume mapping the local
      // root to that absolute path. Temporary targets and unpublished roots get an SSH volume.
      return if (request.publishedVolumes.contains(uploadRoot) && targetRootPath is Persistent) {
        PublishedVolume(platform, uploadRoot.localRootPath, targetRootPath.absolutePath)
      }
      else createSshVolume(uploadRoot, project, connectionBuilder, platform, targetConfiguration, targetProgressIndicator, credentials,
                           sftpProgressTrackerFactory)
    }

    /**
     * When provideDefaultSharedPaths is true, the volume reports its own local root and target
     * directory as batch paths; otherwise both are null, and runBatchUpload uploads the volume
     * directly.
     */
    private fun createSshVolume(uploadVolume: UploadRoot,
                                project: Project?,
                                connectionBuilder: ConnectionBuilder,
                                platform: Platform,
                                targetConfiguration: SshTargetEnvironmentConfiguration,
                                targetProgressIndicator: TargetProgressIndicator,
                                credentials: RemoteCredentials,
                                sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker,
                                provideDefaultSharedPaths: Boolean = false): NewSshVolume {
      val targetRootPath = uploadVolume.targetRootPath
      // Persistent targets use their absolute path. Temporary targets ask the service for a path,
      // create it with the root's prefix, and store the created path back under the same key.
      val targetDirectory = when (targetRootPath) {
        is Persistent -> targetRootPath.absolutePath
        is Temporary -> {
          val tmpPathService = SshTempTargetPathsService.getInstance(project)
          val path = tmpPathService.getTargetPath(targetRootPath, uploadVolume.localRootPath, targetConfiguration)
          path
            .let { createRemoteDirectory(connectionBuilder, platform, targetConfiguration, it, targetRootPath.prefix) }
            .also {
              tmpPathService.setTargetPath(targetRootPath, uploadVolume.localRootPath, targetConfiguration, it)
            }
        }
        else -> error("Unexpected targetRootPath $targetRootPath")
      }
      targetProgressIndicator.addSystemLine(RemoteSdkBundle.message("progress.text.set.up.uploading.volume.file.0.ssh.1.2",
                                                                    uploadVolume.localRootPath, connectionBuilder.host,
                                                                    targetDirectory))
      return NewSshVolume(credentials, platform, sftpProgressTrackerFactory, uploadVolume.localRootPath, targetDirectory,
                          targetConfiguration.useRsync,
                          project,
                          takeIf { provideDefaultSharedPaths }?.let { uploadVolume.localRootPath },
                          takeIf { provideDefaultSharedPaths }?.let { targetDirectory })
    }

    /**
     * Returns null, meaning no filtering, when there is no project or the root is not found in the
     * VFS without a refresh. Otherwise, files outside localRoot are accepted, while files inside
     * it are rejected when they lie under an excluded directory or library source root. For
     * example, with /w/build excluded, /w/build/a.class is rejected but /w/src/A.kt passes.
     */
    internal fun getSshUploadFileFilter(localRoot: File, project: Project?): Predicate<File>? {
      if (project == null) return null
      val rootFile = VfsUtil.findFileByIoFile(localRoot, false) ?: return null
      val list = getExcludedFromProjectChildren(rootFile, project)
      val excluded = list?.map {
        it.toNioPath().toFile()
      }
      // Files under the local root are accepted unless they lie in an excluded directory
      return Predicate { file ->
        excluded == null || !FileUtil.isAncestor(localRoot, file, false) || excluded.none { FileUtil.isAncestor(it, file, false) }
      }
    }

    /**
     * Runs in a read action because it reads extensions and resolves VFS URLs. Exclude URLs that
     * do not resolve to a file are dropped. With a null localRoot, all excludes are kept;
     * otherwise only those under localRoot. Library source roots from
     * getAdditionalLibrariesSourceRoots are appended.
     */
    private fun getExcludedFromProjectChildren(localRoot: VirtualFile?, project: Project) =
      ReadAction.compute<List<@JvmWildcard VirtualFile>, Throwable> {
        DirectoryIndexExcludePolicy.EP_NAME.getExtensions(project).flatMap {
          it.excludeUrlsForProject.asList()
        }.mapNotNull {
          val file = VirtualFileManager.getInstance().findFileByUrl(it) ?: return@mapNotNull null
          if (localRoot == null || VfsUtilCore.isAncestor(localRoot, file, false)) file else null
        } +
        getAdditionalLibrariesSourceRoots(project, localRoot)
      }

    /**
     * Collects source roots of additional project libraries from every provider, with the same
     * localRoot filter as the exclude URLs above.
     */
    private fun getAdditionalLibrariesSourceRoots(project: Project, localRoot: VirtualFile?): List<VirtualFile> {
      val additionalPaths: MutableList<VirtualFile> = SmartList()
      for (provider in AdditionalLibraryRootsProvider.EP_NAME.extensionList) {
        val additionalProjectLibraries = provider.getAdditionalProjectLibraries(project)
        for (library in additionalProjectLibraries) {
          for (root in library.sourceRoots) {
            // Only valid source roots under the given local root are taken
            if (!root.isValid) continue
            if (localRoot == null || VfsUtil.isAncestor(localRoot, root, false)) {
              additionalPaths.add(root)
            }
          }
        }
      }
      return additionalPaths
    }

    /**
     * Returns null when there is no project, or when a VirtualFile root was requested but not
     * found. With shouldUseVirtualFile false, excludes are gathered project-wide and then limited
     * to localRoot by NIO path ancestry.
     */
    internal fun getRsyncExclusions(localRoot: File,
                                    shouldUseVirtualFile: Boolean,
                                    project: Project?,
                                    relativePathsToRetain: Collection<String> = emptyList())
      : List<String>? {
      if (project == null) return null
      val rootFile: VirtualFile? = if (shouldUseVirtualFile) {
        VfsUtil.findFileByIoFile(localRoot, false) ?: return null
      } else {
        null
      }
      val excludes = mutableListOf<String>()
      val exclude = getExcludedFromProjectChildren(rootFile, project)
      if (!exclude.isNullOrEmpty()) {
        val fileSystem = LocalFileSystem.getInstance()
        val rootPath = localRoot.toPath()
        for (excludedFile in exclude) {
          val excludedPath = fileSystem.getNioPath(excludedFile) ?: continue
          if (!rootPath.isAncestor(excludedPath)) continue
          // An excluded directory is kept in the transfer if any retained path lies under it. For
          // example, with root /w, excluded /w/build and retained "build/out.txt", /w/build is not
          // excluded.
          val isNeededFile = relativePathsToRetain.any {
            val neededFilePath = rootPath.resolve(it)
            excludedPath.isAncestor(neededFilePath)
          }
          if (!isNeededFile) {
            val relativePath = rootPath.relativize(excludedPath)
            // The leading slash anchors the pattern to the transfer root in rsync filter syntax,
            // so only that exact directory is matched and not same-named ones deeper down.
            excludes.add("/$relativePath")
          }
        }
      }
      val ignoredFilesList = FileTypeManager.getInstance().ignoredFilesList
      // The IDE's ignored-files list is semicolon-separated. Empty pieces are dropped, and the
      // rest are added as unanchored patterns.
      val filesToIgnore = ignoredFilesList.split(";").filter { it.isNotEmpty() }
      excludes.addAll(filesToIgnore)
      // .idea is always appended, so whenever a project is present the returned list is non-empty.
      excludes += ".idea"
      return excludes.takeIf { it.isNotEmpty() }
    }
  }
}
