package com.jetbrains.rdserver.actions

/** How upgrading an [UpgradableTimestamp] went. */
sealed class TimestampUpgradeResult {
  /** The upgraded [timestamp]. */
  class Success(val timestamp: ActionTimestamp) : TimestampUpgradeResult()

  /** The data is gone or no longer matches, for the [reason]; the action does not run. */
  class Failure(val reason: String) : TimestampUpgradeResult()

  /** The backend has not caught up with the client yet, for the [reason]; the upgrade is tried again later. */
  class RetryRequest(val reason: String) : TimestampUpgradeResult()
}
