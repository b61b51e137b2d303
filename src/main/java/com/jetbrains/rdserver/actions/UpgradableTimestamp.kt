package com.jetbrains.rdserver.actions

/** An [ActionTimestamp] kept as the client's [model] of the data, that can be brought up to the backend's current state before the action runs. */
abstract class UpgradableTimestamp<M : Any>(key: ActionTimestampKey<*, M>, val model: M) : ActionTimestamp(key) {
  /** The timestamp as it stands now, given the other timestamps the client sent with the action ([actualSet]). */
  abstract fun upgrade(actualSet: ActionTimestampSet): TimestampUpgradeResult

  /**
   * The key prints as its name, so a key named "editor" gives "editor: " followed by the model.
   */
  override fun toString(): String = "$key: $model"
}
