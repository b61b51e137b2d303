package com.jetbrains.rdserver.actions

/** The key one kind of [ActionTimestamp] (with client models of type [M]) is found by in an [ActionTimestampSet]: the name of the action data it stands for. */
class ActionTimestampKey<T : ActionTimestamp, M : Any>(val name: String) {
  /**
   * There is no equals override, so keys match by identity: two keys sharing a name are different
   * keys.
   */
  override fun toString(): String = name
}
