// Stand-in for the rd library's InternId: the id of an interned value (negative when the value was not interned).
package com.jetbrains.rd.framework.impl

data class InternId(val value: Int) {
    companion object {
        @JvmField
        val invalid = InternId(-1)
    }

    val isValid: Boolean get() = value >= 0
    /** Ids this end handed out are even; ids from the other end are odd. */
    val isLocal: Boolean get() = value and 1 == 0
}
