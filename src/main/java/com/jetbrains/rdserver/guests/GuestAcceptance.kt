package com.jetbrains.rdserver.guests

/** The host's answer to a guest's join request. */
enum class GuestAcceptance {
  /**
   * Declined means the guest's join request is refused.
   */
  Accepted, Declined
}
