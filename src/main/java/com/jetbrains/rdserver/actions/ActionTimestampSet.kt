package com.jetbrains.rdserver.actions

/** The timestamps a client sent with one action, one of each kind. */
class ActionTimestampSet(val timestamps: Collection<ActionTimestamp>) {
  /**
   * associateBy keeps the last timestamp when two share a key.
   */
  private val byKey: Map<ActionTimestampKey<*, *>, ActionTimestamp> = timestamps.associateBy { it.key }

  /**
   * The cast is unchecked and relies on the key's T matching the stored timestamp's class.
   */
  @Suppress("UNCHECKED_CAST")
  operator fun <T : ActionTimestamp> get(key: ActionTimestampKey<T, *>): T? = byKey[key] as T?
}
