package com.jetbrains.rd.actions

/** One kind of access a guest may be given; a higher [ordinal] grants everything a lower one does. */
interface AccessLevelMarker {
  /**
   * An enum class that implements this interface satisfies it with its own ordinal.
   */
  val ordinal: Int
}
