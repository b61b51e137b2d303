// Stand-in for the rd library's ExtCreationInfo: which extension was created where, as told to the other end.
package com.jetbrains.rd.framework

data class ExtCreationInfo(val rName: String, val rdId: RdId?, val hash: Long)
