/*
 * Registers usage-statistics events in one event log group and gives each UI action or lifecycle
 * step its own logging method, so callers record clicks, counts and choices without handling event
 * fields. Most methods log a single event at once. Backend download and full deploy are structured
 * activities instead: the caller keeps the StructuredIdeActivity returned by the start method and
 * hands it to the matching finish method, which attaches the product id and a success flag.
 * Backend product ids pass through ItemsList, which reports any id outside the known product codes
 * as "unknown".
 */
package com.jetbrains.gateway.statistics

import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.internal.statistic.utils.getPluginInfoById
import com.intellij.openapi.extensions.PluginId
import com.intellij.remote.AuthType
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct

object GatewayUsagesCollector : CounterUsagesCollector() {
  private const val GROUP_ID = "gateway.usages"
  /**
   * Every event below is registered into this one group, so adding an event or changing its fields
   * changes the group's schema.
   */
  private val EVENT_GROUP = EventLogGroup(GROUP_ID, 16)

  /**
   * Connector ids are checked against this fixed list of allowed values when the events are
   * validated.
   */
  @JvmField
  val Connectors = EventFields.String("connector", listOf(
    "cwm.connector",
    "space.connector",
    "ssh.connector",
    "gitpod.connector",
    "google.cloud.connector"
  ))

  /**
   * The known ids are the productCode of every IntelliJPlatformProduct value, so a code outside
   * that enum is reported as "unknown".
   */
  @JvmField
  val BackendProductIds = ItemsList(ContainerUtil.map(IntelliJPlatformProduct.values()) { value -> value.productCode }, "productId")

  private val IS_SUCCEEDED_FIELD = EventFields.Boolean("isSucceeded")
  private val IS_NEW_CONNECTION = EventFields.Boolean("isNewConnection")

  private val NUMBER_OF_SSH_HOSTS = EventFields.Int("numberOfSshHosts")
  private val PROJECTS_PER_HOST = EventFields.Int("projectsPerHost")

  private val CHECK_CONNECTION_CLICK = EVENT_GROUP.registerEvent("checkConnectionAndContinue.clicked", IS_NEW_CONNECTION)

  private val OTHER_OPTIONS_CLICK = EVENT_GROUP.registerEvent("otherOptions.clicked")
  private val UPLOAD_INSTALLER_CLICK = EVENT_GROUP.registerEvent("uploadInstaller.clicked")
  private val JETBRAINS_INSTALLER_CLICK = EVENT_GROUP.registerEvent("JBInstaller.clicked")
  private val DOWNLOAD_LINK_CLICK = EVENT_GROUP.registerEvent("useDownloadLink.clicked")

  private val USE_NEW_BACKEND_CLICK = EVENT_GROUP.registerEvent("useNewBackend.clicked", BackendProductIds)
  private val USE_OLD_BACKEND_CLICK = EVENT_GROUP.registerEvent("useOldBackend.clicked", BackendProductIds)

  private val OPEN_SSH_TERMINAL_CLICK = EVENT_GROUP.registerEvent("openSshTerminal.clicked")

  private val GTW_FROM_STANDALONE_IDE_STARTED = EVENT_GROUP.registerEvent("gtwFromStandaloneIde.started")

  // connectors
  private val CONNECT_LEFT_CLICK = EVENT_GROUP.registerEvent("connect.clicked", Connectors)
  private val DOC_LEFT_CLICK = EVENT_GROUP.registerEvent("documentation.clicked", Connectors)


  override fun getGroup(): EventLogGroup = EVENT_GROUP

  fun onConnectLeftClick(connectorId: String) {
    CONNECT_LEFT_CLICK.log(connectorId)
  }

  fun onDocumentationClick(connectorId: String) {
    DOC_LEFT_CLICK.log(connectorId)
  }

  /**
   * Callers that pass no argument record the event as not a new connection.
   */
  fun onCheckConnectionClick(newConnection: Boolean = false) {
    CHECK_CONNECTION_CLICK.log(newConnection)
  }

  fun onOtherOptionsClick() {
    OTHER_OPTIONS_CLICK.log()
  }

  fun onUploadInstallerClick() {
    UPLOAD_INSTALLER_CLICK.log()
  }

  fun onJetbrainsInstallerClick() {
    JETBRAINS_INSTALLER_CLICK.log()
  }

  fun onUseDownloadLinkClick() {
    DOWNLOAD_LINK_CLICK.log()
  }

  fun onUseNewBackendClick(product: IntelliJPlatformProduct) {
    USE_NEW_BACKEND_CLICK.log(product.productCode)
  }

  fun onUseOldBackendClick(product: IntelliJPlatformProduct) {
    USE_OLD_BACKEND_CLICK.log(product.productCode)
  }

  fun onOpenSshTerminalClick() {
    OPEN_SSH_TERMINAL_CLICK.log()
  }

  private val DOWNLOAD_IDE_BACKEND_ACTIVITY = EVENT_GROUP.registerIdeActivity("download.ide.backend.activity",
                                                                               finishEventAdditionalFields = arrayOf(BackendProductIds, IS_SUCCEEDED_FIELD))
  /**
   * The activity is started with no project attached; the caller must keep the result for
   * onDownloadIdeBackendFinished.
   */
  fun onDownloadIdeBackendStarted(): StructuredIdeActivity =
    DOWNLOAD_IDE_BACKEND_ACTIVITY.started(null)

  /**
   * A null activity logs nothing, and isSucceeded defaults to false when omitted.
   */
  fun onDownloadIdeBackendFinished(
    activity: StructuredIdeActivity?,
    productId: String, isSucceeded: Boolean = false) {
    // The finish event carries the product id (filtered by ItemsList) and the success flag
    // declared as this activity's extra fields.
    activity?.finished {
      listOf(
        BackendProductIds.with(productId),
        IS_SUCCEEDED_FIELD.with(isSucceeded),
      )
    }
  }

  private val FULL_DEPLOY_CYCLE_ACTIVITY = EVENT_GROUP.registerIdeActivity("full.deploy.cycle.activity",
                                                                           finishEventAdditionalFields = arrayOf(BackendProductIds, IS_SUCCEEDED_FIELD))
  /**
   * As with the backend download, the returned activity must be passed to
   * onFullDeployCycleFinished to record the finish event.
   */
  fun onFullDeployCycleStarted(): StructuredIdeActivity =
    FULL_DEPLOY_CYCLE_ACTIVITY.started(null)

  fun onGtwFromStandaloneIdeStarted() {
    GTW_FROM_STANDALONE_IDE_STARTED.log()
  }

  /**
   * Unlike the download variant, isSucceeded has no default here, and a null activity again logs
   * nothing.
   */
  fun onFullDeployCycleFinished(activity: StructuredIdeActivity?, productCode: String, isSucceeded: Boolean) {
    activity?.finished {
      listOf(
        BackendProductIds.with(productCode),
        IS_SUCCEEDED_FIELD.with(isSucceeded),
      )
    }
  }

  /**
   * Each result is reported by its toString value, which for these enum constants is the constant
   * name, for example "IncompatibleVersion".
   */
  private val INSTALL_PLUGIN_RESULT =
    EnumEventField<PluginInstallationResult>("installation_result", PluginInstallationResult::class.java) { it.toString() }

  private val INSTALL_PLUGIN = EVENT_GROUP.registerVarargEvent(
    "install_plugin",
    EventFields.PluginInfo,
    INSTALL_PLUGIN_RESULT
  )

  /**
   * The plugin id is turned into plugin info before logging, and the info is sent together with
   * the installation result.
   */
  fun reportInstallPlugin(id: PluginId, result: PluginInstallationResult) {
    INSTALL_PLUGIN.log(EventFields.PluginInfo.with(getPluginInfoById(id)), INSTALL_PLUGIN_RESULT.with(result))
  }

  private val RECENT_SSH_PROJECTS_OPENED = EVENT_GROUP.registerEvent("recent.ssh.projects.opened", NUMBER_OF_SSH_HOSTS)

  fun reportNumberOfSshHosts(numberOfHosts: Int) {
    RECENT_SSH_PROJECTS_OPENED.log(numberOfHosts)
  }

  private val PROJECTS_PER_HOST_REGISTERED = EVENT_GROUP.registerEvent("projects.per.host.registered", PROJECTS_PER_HOST)

  fun reportProjectsPerHost(numberOfProjects: Int) {
    PROJECTS_PER_HOST_REGISTERED.log(numberOfProjects)
  }

  /**
   * The auth type is likewise reported by its toString value.
   */
  private val SSH_AUTH_TYPE_SELECTED = EVENT_GROUP.registerEvent("ssh.auth.type.selected",
    EnumEventField<AuthType>("sshAuthType", AuthType::class.java) { it.toString() })

  fun onSshAuthTypeSelected(authType: AuthType) {
    SSH_AUTH_TYPE_SELECTED.log(authType)
  }

  /**
   * A string field restricted to a known list of values; values outside the list are reported as
   * "unknown" instead of their real text.
   */
  class ItemsList(private val knownItemsList: List<String>, override val name: String) : PrimitiveEventField<String>() {

    /**
     * For known items A and B the rule is "{enum:unknown|A|B}", so "unknown" always passes
     * validation alongside the listed items.
     */
    override val validationRule: List<String> = listOf("{enum:unknown|${knownItemsList.joinToString("|")}}")

    override fun addData(fuData: FeatureUsageData, value: String?) {
      // For example, with known items A and B: null or "" gives "unknown", "A" stays "A", and "C"
      // gives "unknown".
      val enum2Report = when {
        value.isNullOrEmpty() -> "unknown"
        knownItemsList.contains(value) -> value
        else -> "unknown"
      }
      fuData.addData(name, enum2Report)
    }
  }

  enum class PluginInstallationResult {
    Success,
    Error,
    IncompatibleVersion
  }

}
