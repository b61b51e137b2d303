package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import kotlinx.coroutines.CoroutineScope

/**
 * The status check of one recent project, run in the recent connections panel's lifetime.
 */
internal class SshRecentConnectionsPanelProjectStatusCheck(
  private val projectModel: RecentProjectModel,
  private val isServerReachable: AtomicBooleanProperty,
  private val projectStatus: SshRecentConnectionsPanel.ProjectStatus,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    checkProjectStatus(projectModel, isServerReachable, projectStatus)
  }
}
