/*
 * Keeps a persisted list of recent SSH connections, grouped by user name and host, each holding a
 * most-recent-first list of projects and the IDE build they were opened in. The platform stores
 * the state in recentConnections.xml without roaming: it calls getState to save and loadState to
 * replace the whole object. add, remove and removeIDE change that list in place.
 * getRecentConnections builds UI models from it, finding each project's SSH config by stored id or
 * else by a matching user and host.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.NlsSafe
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.panels.RecentConnectionModel
import com.jetbrains.gateway.ssh.panels.RecentProjectModel
import com.jetbrains.gateway.ssh.util.compareProjectPaths
import com.jetbrains.gateway.ssh.util.generateSshConfigName
import java.util.Date

@State(name = "SshRecentConnectionsManager", storages = [
  Storage("recentConnections.xml", roamingType = RoamingType.DISABLED)
])
class SshRecentConnectionsManager : PersistentStateComponent<SshRecentConnectionsManager.SshRecentConnectionsState> {
  companion object {
    private val LOG = Logger.getInstance(SshRecentConnectionsManager::class.java)

    fun getInstance(): SshRecentConnectionsManager = service()
  }

  /**
   * Replaced as a whole by loadState, so members read the list through this field at call time.
   */
  private var state = SshRecentConnectionsState()

  data class SshRecentConnectionsState(
    var connections: MutableList<SshRecentConnectionState> = mutableListOf()
  )

  /**
   * Fields are nullable because loaded XML may lack them; getRecentConnections skips or replaces
   * missing values.
   */
  data class SshRecentConnectionState(
    @NlsSafe var userName: String? = null,
    @NlsSafe var host: String? = null,
    var projects: MutableList<RecentProjectState> = mutableListOf()
  )

  data class RecentProjectState(
    @NlsSafe var projectPath: String? = null,
    var sshConfigId: String? = null,
    var installedIde: RecentProjectInstalledIde? = null,
    var date: Date? = null
  )

  data class RecentProjectInstalledIde(
    var productCode: String? = null,
    var buildNumber: String? = null,
    var pathToIde: String? = null
  )

  /**
   * Projects with no path, no resolvable SSH config, or incomplete IDE data are dropped; only a
   * missing config is logged. A connection is still returned when all its projects were dropped,
   * with an empty project list.
   */
  fun getRecentConnections(): List<RecentConnectionModel> {
    return state.connections
      .map { recentConnection ->
        val username = recentConnection.userName
        val host = recentConnection.host
        val sshConfigManager = SshConfigManager.getInstance(null)
        val projectsModelList = mutableListOf<RecentProjectModel>()
        recentConnection.projects.forEach { recentProject ->
          val projectPath = recentProject.projectPath
          if (projectPath != null) {
            // The stored id is tried first; if it no longer resolves, the first config with the
            // same user name and host is used.
            val sshConfig = sshConfigManager.findConfigById(recentProject.sshConfigId)
                            ?: sshConfigManager.configs.firstOrNull { it.username == username && it.host == host }
            if (sshConfig != null) {
              // Any missing IDE field, or a product code that fromProductCode does not recognise,
              // gives null, and the project is then skipped.
              val ide: InstalledIde? = recentProject.installedIde?.let { builtProduct ->
                val productCode = builtProduct.productCode ?: return@let null
                val product = IntelliJPlatformProduct.fromProductCode(productCode) ?: return@let null
                val buildNumber = builtProduct.buildNumber ?: return@let null
                val pathToIde = builtProduct.pathToIde ?: return@let null
                InstalledIde(product, buildNumber, pathToIde)
              }
              if (ide != null) {
                projectsModelList.add(RecentProjectModel(
                  projectPath,
                  sshConfig,
                  ide,
                  recentProject.date ?: Date()
                ))
              }
            }
            else {
              LOG.warn("Failed to find ssh config. sshConfigId: '${recentProject.sshConfigId}', username: '$username', host: '$host'")
            }
          }
        }

        // A null user name or host becomes an empty string.
        RecentConnectionModel(username ?: "", host ?: "", projectsModelList)
      }
  }

  /**
   * Reuses the connection for the config's user and host or creates one, removes older entries for
   * the same project in the same product and build, then inserts the new entry first with the
   * config id and the current time.
   */
  fun add(config: SshConfig, installedIde: InstalledIde, projectPath: String) {
    LOG.info("Adding ssh connection: ssh '${generateSshConfigName(config.host, config.username, config.port)}', project: '$projectPath', ide: $installedIde")
    val connection = getExistingConnection(config)
      ?: run {
        // The new connection is appended, so last() returns it.
        state.connections.add(SshRecentConnectionState(config.username, config.host))
        state.connections.last()
      }

    // remove entries for the same project opened in the same IDE build
    connection.projects
      .filter { project ->
        val existingPath = project.projectPath ?: ""
        // A null stored path counts as empty. The same path in another build, such as build 2
        // after build 1, stays as a separate entry. filter makes a copy first, so removing from
        // projects during forEach is allowed.
        compareProjectPaths(existingPath, projectPath) &&
        project.installedIde?.productCode == installedIde.product.productCode &&
        project.installedIde?.buildNumber == installedIde.buildNumber
      }
      .forEach { projectToRemove ->
        connection.projects.remove(projectToRemove)
      }

    // add to the beginning to have most recently used in the top of the list
    connection.projects.add(0, RecentProjectState(
      projectPath,
      config.id,
      RecentProjectInstalledIde(
        installedIde.product.productCode,
        installedIde.buildNumber,
        installedIde.pathToIde
      ),
      Date()
    ))
  }

  /**
   * Unlike add, paths are matched with plain equality, not compareProjectPaths. The connection is
   * found by user and host, not by config id.
   */
  fun remove(projectModel: RecentProjectModel) {
    val config = projectModel.sshConfig
    LOG.info("Removing ssh connection: ssh '${generateSshConfigName(config.host, config.username, config.port)}', project: '${projectModel.projectPath}'")
    val connection = getExistingConnection(config) ?: return
    connection.projects
      .filter {
        it.projectPath == projectModel.projectPath &&
        it.installedIde?.productCode == projectModel.ideVersion.product.productCode &&
        it.installedIde?.buildNumber == projectModel.ideVersion.buildNumber
      }
      .forEach {
        connection.projects.remove(it)
      }

    // A connection with no projects left is removed instead of being saved empty.
    if (connection.projects.isEmpty()) {
      state.connections.remove(connection)
    }
  }

  /**
   * Removes every project whose stored IDE path equals either given path, whatever its product or
   * build.
   */
  fun removeIDE(sshConfig: SshConfig, idePath: String, linkToIDE: String) {
    val connection = getExistingConnection(sshConfig) ?: return
    connection.projects
      .filter {
        it.installedIde?.pathToIde == idePath ||
        it.installedIde?.pathToIde == linkToIDE
      }
      .forEach {
        connection.projects.remove(it)
      }

    if (connection.projects.isEmpty()) {
      state.connections.remove(connection)
    }
  }

  /**
   * Returns null both when no entry matches and when more than one does.
   */
  private fun getExistingConnection(config: SshConfig): SshRecentConnectionState? =
    state.connections.singleOrNull { it.userName == config.username && it.host == config.host }

  /**
   * Returns the live state object, not a copy.
   */
  override fun getState(): SshRecentConnectionsState = state

  override fun loadState(state: SshRecentConnectionsState) {
    this.state = state
  }
}
