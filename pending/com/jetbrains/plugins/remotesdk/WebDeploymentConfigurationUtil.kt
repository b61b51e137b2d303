/*
 * Stores deployment path mappings for a server in the project's PublishConfig and can then upload
 * the mapped local roots and switch on automatic upload. savePathMappingSettings saves the
 * mappings and schedules setupPublishOptions on the event thread in non-modal state. Upload and
 * auto-upload happen there only when uploadChanges is true. The upload resolves each mapping's
 * local path, prints a timestamped title to the file transfer tool window and runs a transfer
 * task. Both auto-upload toggles notify DEPLOYMENT_CONFIG listeners.
 */
package com.jetbrains.plugins.remotesdk

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker
import com.jetbrains.plugins.webDeployment.WDBundle
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics
import com.jetbrains.plugins.webDeployment.config.Deployable
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow
import com.intellij.openapi.application.ModalityState

fun savePathMappingSettings(project: Project?,
                        webServerConfig: WebServerConfig,
                        pathMappings: List<DeploymentPathMapping>,
                        uploadChanges: Boolean) {
  // The id is checked first, so a null id throws even when nothing would be saved.
  val serverId = webServerConfig.id ?: throw IllegalStateException("Deployment server config id must not be null")
  val publishConfig: PublishConfig
  // An empty mapping list, a null project or the default project saves nothing and schedules
  // nothing.
  if (!pathMappings.isEmpty() && project != null && !project.isDefault) {
    publishConfig = PublishConfig.getInstance(project)
    publishConfig.setPathMappings(serverId, pathMappings)
    setupPublishOptions(project, webServerConfig, publishConfig, uploadChanges)
  }
}

private fun setupPublishOptions(project: Project, serverConfig: WebServerConfig, publishConfig: PublishConfig, uploadChanges: Boolean) {
  // The block runs later, only once the application is in non-modal state, so it never runs while
  // a modal dialog is open.
  invokeLaterNonModal {
    if (uploadChanges) {
      uploadPublishConfigToServer(project, serverConfig, publishConfig)
      // The upload is started before auto-upload is enabled, and both use the same publishConfig.
      enableAutoUploadChanges(project, serverConfig, publishConfig)
    }
  }
}

fun enableAutoUploadChanges(project: Project, webServerConfig: WebServerConfig, publishConfig: PublishConfig) {
  publishConfig.setDefaultGroupOrServerName(webServerConfig.name)
  publishConfig.setAutoUploadState(PublishConfig.AutoUploadState.ALWAYS)
  // syncPublisher delivers optionsChanged to listeners before this call returns.
  project.messageBus.syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).optionsChanged()
}

fun disableAutoUploadChanges(project: Project, publishConfig: PublishConfig) {
  // Only the default server name is cleared; the auto-upload state set by enableAutoUploadChanges
  // is left unchanged.
  publishConfig.setDefaultGroupOrServerName(null)
  project.messageBus.syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).optionsChanged()
}

fun uploadPublishConfigToServer(project: Project, webServerConfig: WebServerConfig, publishConfig: PublishConfig) {
  val server = Deployable.create(webServerConfig, project)
  val mappings = publishConfig.getPathMappings(webServerConfig.id)
  // Local paths that do not resolve in the local file system are silently dropped, so roots may be
  // empty.
  val roots = mappings.mapNotNull { mapping -> LocalFileSystem.getInstance().findFileByPath(mapping.localPath) }
  uploadToServer(project, server, publishConfig, roots)
}

private fun uploadToServer(project: Project, server: Deployable, publishConfig: PublishConfig, roots: List<VirtualFile>) {
  val title = WDBundle.message("upload.to", StringUtil.notNullize(server.name))
  val transferTask = WebDeploymentConfigurationUtilUploadToServerTransferTaskClosure(roots, project, publishConfig, server, title,
                                                project,
                                                ConnectionOwnerFactory.createConnectionOwner(project),
                                                true, publishConfig, server, title, true,
                                                true, true, ProjectDeploymentRevisionTracker.getInstance(project))
  // The timestamped title is printed at the publish config's trace level before the transfer task
  // is run.
  FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, publishConfig.getTraceLevel())
  ProgressManager.getInstance().run(transferTask)
}

private fun invokeLaterNonModal(runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(runnable, ModalityState.NON_MODAL)
}
