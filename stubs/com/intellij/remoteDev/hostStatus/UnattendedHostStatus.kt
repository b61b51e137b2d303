// Stand-in for the IDE platform's status of a remote-development backend, as the backend prints it in JSON.
package com.intellij.remoteDev.hostStatus

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

data class UnattendedHostStatus(
  val appPid: Long = 0,
  val appVersion: String,
  val runtimeVersion: String = "",
  val unattendedMode: Boolean = false,
  val idePath: String = "",
  val projects: List<UnattendedHostPerProjectStatus>? = null,
  val backendUnresponsive: Boolean = false,
  val modalDialogIsOpened: Boolean = false,
) {
  fun toJson(): String = Json.encodeToString(serializer<UnattendedHostStatus>(), this)

  companion object {
    fun fromJson(json: String): UnattendedHostStatus = Json.decodeFromString(serializer<UnattendedHostStatus>(), json)
  }
}
