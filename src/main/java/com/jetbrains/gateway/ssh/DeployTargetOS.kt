package com.jetbrains.gateway.ssh

/**
 * [DeployTargetOS] indicates OS and architecture of the target machine.
 */
data class DeployTargetOS(
  val osKind: OSKind,
  val osArch: OSArch,
) {
  /**
   * The data-class default is replaced by a readable label, so this text is what shows up wherever
   * the target is logged or printed.
   */
  override fun toString(): String {
    return "Os: $osKind, Architecture: $osArch"
  }

  enum class OSKind {
    Unknown,
    Windows,
    Linux,
    MacOs,
  }

  enum class OSArch {
    UNKNOWN,
    X86_64, ARM_64
  }
}
