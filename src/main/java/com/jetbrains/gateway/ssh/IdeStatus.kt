package com.jetbrains.gateway.ssh

/**
 * Whether an IDE backend is on the host already or can be downloaded to it.
 */
enum class IdeStatus {
  ALREADY_INSTALLED,
  /**
   * DOWNLOAD means the backend is not on the host yet but can be fetched.
   */
  DOWNLOAD
}
