/*
 * Records an SSH deployment in the recent connections list, either straight from the panel context
 * and host status or by parsing a log line produced earlier. The first addToRecent adds the entry,
 * then logs a warning whose text wraps a JSON-encoded SuccessfulDeployInfo between a fixed prefix
 * and suffix. The second addToRecent takes such a line, cuts out the JSON between those markers,
 * rebuilds the InstalledIde, looks up the SSH config by id and adds the same entry. Both paths use
 * jsonFormat, so the fields written on one side must decode on the other.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.InstalledIde
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager
import com.jetbrains.gateway.ssh.getInstalledIDEFrom
import com.jetbrains.gateway.ssh.jsonFormat
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal object RecentProjectsHelper {
  @JvmStatic
  private val logger: Logger = logger<RecentProjectsHelper>()

  /**
   * Returns before adding or logging anything when the SSH config or the remote project path is
   * null. A failure inside the manager is logged as an error, but the marker line is still written
   * afterwards.
   */
  internal fun addToRecent(sshContext: SshMultistagePanelContext, status: UnattendedHostStatus) {
    val sshConfig = sshContext.sshConfig ?: return
    val remoteProjectPath = sshContext.remoteProjectPath ?: return
    val ide = getInstalledIDEFrom(status)

    try {
      logger.info("Add to Recent. sshConfig: $sshConfig, ide: $ide, projectPath: $remoteProjectPath")
      SshRecentConnectionsManager.getInstance().add(sshConfig, ide, remoteProjectPath)
    }
    catch (t: Throwable) {
      logger.error("Failed to add recent project", t)
    }

    // The marked message is matched in the log output and handled by addToRecent(message)
    logger.warn(createSuccessfulDeployMessage(sshConfig.id, ide, remoteProjectPath))
  }

  /**
   * The parser splits on this exact text, so it must stay equal to the prefix written in
   * createSuccessfulDeployMessage.
   */
  const val SuccessfulDeployPrefix: String = "Deployment Successful #\$hi#"
  private const val messageSuffix = "#\$poka#"

  private fun createSuccessfulDeployMessage(sshId: String,
                                            ide: InstalledIde,
                                            projectPath: String): String {
    val info = SuccessfulDeployInfo(
      sshId,
      idePath = ide.pathToIde,
      productCode = ide.product.productCode,
      buildNumber = ide.buildNumber,
      projectPath)
    // The text before the JSON equals SuccessfulDeployPrefix and the text after it equals
    // messageSuffix.
    return "Deployment Successful #\$hi#${info.toJson()}#\$poka#"
  }

  @Serializable
  private data class SuccessfulDeployInfo(val sshId: String,
                                          val idePath: String,
                                          val productCode: String,
                                          val buildNumber: String,
                                          val projectPath: String) {
    fun toJson() = jsonFormat.encodeToString(this)
    companion object {
      fun fromJson(json: String) = jsonFormat.decodeFromString<SuccessfulDeployInfo>(json)
    }
  }

  /**
   * If the prefix is missing, substringAfter keeps the whole message, and if the suffix is
   * missing, substringBefore keeps everything that is left. Such input then usually fails to parse
   * and is only logged.
   */
  internal fun addToRecent(message: String) {
    logger.info("Got match for successful deploy: '$message'")
    val jsonStr = message.substringAfter(SuccessfulDeployPrefix).substringBefore(messageSuffix)

    val deployInfo = try {
      SuccessfulDeployInfo.fromJson(jsonStr)
    }
    catch (t: SerializationException) {
      logger.warn("Failed to parse SuccessfulDeployInfo from '$jsonStr'", t)
      return
    }

    val product = IntelliJPlatformProduct.fromProductCode(deployInfo.productCode)
    if (product == null) {
      logger.warn("Failed to find product for '${deployInfo.productCode}'")
      return
    }

    val ide = InstalledIde(product, deployInfo.buildNumber, deployInfo.idePath)

    // An SSH id with no matching config ends here without adding anything and without a log entry.
    val sshConfig = SshConfigManager.getInstance(null).findConfigById(deployInfo.sshId) ?: return
    logger.info("Add to Recent. sshConfig: $sshConfig, ide: $ide, projectPath: ${deployInfo.projectPath}")
    SshRecentConnectionsManager.getInstance().add(sshConfig, ide, deployInfo.projectPath)
  }
}
