// Stand-in for the rd text library's TextBufferVersion: the edit counters of a text buffer shared by two sides, one per side.
package com.jetbrains.rd.rdtext.intrinsics

data class TextBufferVersion(val master: Int, val slave: Int)
