/*
 * Describes a download by its link, with optional size and checksum link, and round-trips it
 * through JSON text using the shared jsonFormat.
 */
package com.jetbrains.gateway.ssh

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class Download(
  val link: String,
  val size: Int? = null,
  val checksumLink: String? = null
) {
  fun toJson(): String {
    return jsonFormat.encodeToString(this)
  }

  companion object {
    /**
     * Malformed or mismatched JSON makes decoding throw rather than return a Download.
     */
    fun fromJson(json: String): Download {
      return jsonFormat.decodeFromString<Download>(json)
    }
  }
}
