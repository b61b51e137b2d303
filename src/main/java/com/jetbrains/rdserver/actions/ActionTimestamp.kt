package com.jetbrains.rdserver.actions

/**
 * What a client saw of one piece of action data (an editor and its carets, a selection) when it invoked an action, under its
 * [key]; [getData] gives the backend's data it stands for, or null when there is none.
 */
abstract class ActionTimestamp(val key: ActionTimestampKey<*, *>) {
  /**
   * The data context reads this before the parent context's data.
   */
  abstract fun getData(): Any?
}
