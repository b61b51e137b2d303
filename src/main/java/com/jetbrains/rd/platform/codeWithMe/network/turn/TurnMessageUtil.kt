package com.jetbrains.rd.platform.codeWithMe.network.turn

/** Helpers for TURN messages. */
object TurnMessageUtil {
  /** A TURN channel number as four hex digits with a 0x prefix, e.g. 0x4000. */
  fun toHex(channelNumber: Char): String = "0x" + String.format("%04x", channelNumber.code)
}
