// Stand-in for the rd library's RdId: a 64-bit id of a protocol entity, derived by mixing names or numbers into a parent id.
package com.jetbrains.rd.framework

data class RdId(val hash: Long) {
    companion object {
        @JvmField
        val Null = RdId(0L)

        fun read(buffer: AbstractBuffer): RdId = RdId(buffer.readLong())
    }

    val isNull: Boolean get() = hash == 0L

    fun notNull(): RdId { require(!isNull) { "id is null" }; return this }

    fun mix(tail: String): RdId {
        var h = if (hash == 0L) 19L else hash
        for (c in tail) h = h * 31 + c.code
        return RdId(h)
    }

    fun mix(tail: Int): RdId = RdId(hash * 31 + tail + 1)
    fun mix(tail: Long): RdId = RdId(hash * 31 + tail + 1)

    fun write(buffer: AbstractBuffer) = buffer.writeLong(hash)

    override fun toString(): String = hash.toString()
}
