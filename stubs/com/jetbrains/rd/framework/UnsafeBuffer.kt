// Stand-in for the rd library's UnsafeBuffer: an AbstractBuffer over a byte array that grows on write.
package com.jetbrains.rd.framework

class UnsafeBuffer private constructor(private var data: ByteArray, private var written: Int) : AbstractBuffer() {
    /** A buffer to read [data] from. */
    constructor(data: ByteArray) : this(data, data.size)
    constructor(initialSize: Long) : this(ByteArray(initialSize.toInt()), 0)
    constructor() : this(ByteArray(64), 0)

    override var position: Int = 0
    override val size: Int get() = maxOf(written, position)

    private fun ensure(extra: Int) {
        if (position + extra > data.size) data = data.copyOf(maxOf(data.size * 2, position + extra))
    }

    override fun writeByte(value: Byte) {
        ensure(1)
        data[position++] = value
        if (position > written) written = position
    }

    override fun readByte(): Byte {
        if (position >= data.size) throw IndexOutOfBoundsException("read past the end at $position")
        return data[position++]
    }

    override fun writeByteArrayRaw(array: ByteArray) {
        ensure(array.size)
        System.arraycopy(array, 0, data, position, array.size)
        position += array.size
        if (position > written) written = position
    }

    override fun readByteArrayRaw(array: ByteArray) {
        if (position + array.size > data.size) throw IndexOutOfBoundsException("read past the end at $position")
        System.arraycopy(data, position, array, 0, array.size)
        position += array.size
    }

    override fun getArray(): ByteArray = data

    fun toByteArray(): ByteArray = data.copyOf(size)

    fun rewind() { position = 0 }
}
