/*
 * Maps a serialized release-type string to its enum constant, falling back to UNKNOWN for any
 * unmatched name.
 */
package com.jetbrains.gateway.ssh

enum class ReleaseType(val serializedName: String) {
  EAP("eap"),

  RC("rc"),

  RELEASE("release"),

  UNKNOWN("")
  ;
  companion object {
    fun fromSerializedName(name: String) =
      entries.find { it.serializedName == name } ?: UNKNOWN
  }
}
