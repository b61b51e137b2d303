// Stand-in for the rd text library's RdTextChange: one change of a shared text buffer (the callers read none of its parts).
package com.jetbrains.rd.rdtext.intrinsics

class RdTextChange {
    /**
     * All instances compare equal, unlike the library's class, which compares offsets and text.
     */
    override fun equals(other: Any?): Boolean = other is RdTextChange
    override fun hashCode(): Int = 0
}
