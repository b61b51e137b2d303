package com.jetbrains.rd.platform.codeWithMe.network.turn.data

/** State of a TURN channel binding: free to be bound, or being torn down (no more refreshes). */
enum class ChannelState {
  FREE,
  /**
   * Declaration order sets ordinals: FREE is 0, TERMINATING is 1.
   */
  TERMINATING
}
