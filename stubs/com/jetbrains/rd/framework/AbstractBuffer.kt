// Stand-in for the rd library's AbstractBuffer: reads and writes primitives, strings and arrays (little endian) at a position.
package com.jetbrains.rd.framework

abstract class AbstractBuffer {
    abstract var position: Int
    abstract val size: Int

    abstract fun writeByte(value: Byte)
    abstract fun readByte(): Byte
    abstract fun writeByteArrayRaw(array: ByteArray)
    abstract fun readByteArrayRaw(array: ByteArray)
    abstract fun getArray(): ByteArray

    fun writeBoolean(value: Boolean) = writeByte(if (value) 1 else 0)
    fun readBoolean(): Boolean = readByte() != 0.toByte()

    fun writeShort(value: Short) { val v = value.toInt(); writeByte(v.toByte()); writeByte((v shr 8).toByte()) }
    fun readShort(): Short = ((readByte().toInt() and 0xFF) or ((readByte().toInt() and 0xFF) shl 8)).toShort()

    fun writeChar(value: Char) = writeShort(value.code.toShort())
    fun readChar(): Char = (readShort().toInt() and 0xFFFF).toChar()

    fun writeInt(value: Int) { for (i in 0 until 4) writeByte((value shr (8 * i)).toByte()) }
    fun readInt(): Int { var r = 0; for (i in 0 until 4) r = r or ((readByte().toInt() and 0xFF) shl (8 * i)); return r }

    fun writeLong(value: Long) { for (i in 0 until 8) writeByte((value shr (8 * i)).toByte()) }
    fun readLong(): Long { var r = 0L; for (i in 0 until 8) r = r or ((readByte().toLong() and 0xFF) shl (8 * i)); return r }

    fun writeFloat(value: Float) = writeInt(java.lang.Float.floatToIntBits(value))
    fun readFloat(): Float = java.lang.Float.intBitsToFloat(readInt())

    fun writeDouble(value: Double) = writeLong(java.lang.Double.doubleToLongBits(value))
    fun readDouble(): Double = java.lang.Double.longBitsToDouble(readLong())

    fun writeUByte(value: UByte) = writeByte(value.toByte())
    fun readUByte(): UByte = readByte().toUByte()
    fun writeUShort(value: UShort) = writeShort(value.toShort())
    fun readUShort(): UShort = readShort().toUShort()
    fun writeUInt(value: UInt) = writeInt(value.toInt())
    fun readUInt(): UInt = readInt().toUInt()
    fun writeULong(value: ULong) = writeLong(value.toLong())
    fun readULong(): ULong = readLong().toULong()

    fun writeString(value: String) {
        writeInt(value.length)
        for (c in value) writeChar(c)
    }
    fun readString(): String {
        val len = readInt()
        val chars = CharArray(len) { readChar() }
        return String(chars)
    }

    fun writeByteArray(array: ByteArray) { writeInt(array.size); writeByteArrayRaw(array) }
    fun readByteArray(): ByteArray { val a = ByteArray(readInt()); readByteArrayRaw(a); return a }

    fun writeIntArray(array: IntArray) { writeInt(array.size); array.forEach { writeInt(it) } }
    fun readIntArray(): IntArray = IntArray(readInt()) { readInt() }
    fun writeLongArray(array: LongArray) { writeInt(array.size); array.forEach { writeLong(it) } }
    fun readLongArray(): LongArray = LongArray(readInt()) { readLong() }
    fun writeBooleanArray(array: BooleanArray) { writeInt(array.size); array.forEach { writeBoolean(it) } }
    fun readBooleanArray(): BooleanArray = BooleanArray(readInt()) { readBoolean() }
    fun writeDoubleArray(array: DoubleArray) { writeInt(array.size); array.forEach { writeDouble(it) } }
    fun readDoubleArray(): DoubleArray = DoubleArray(readInt()) { readDouble() }
    fun writeFloatArray(array: FloatArray) { writeInt(array.size); array.forEach { writeFloat(it) } }
    fun readFloatArray(): FloatArray = FloatArray(readInt()) { readFloat() }
    fun writeCharArray(array: CharArray) { writeInt(array.size); array.forEach { writeChar(it) } }
    fun readCharArray(): CharArray = CharArray(readInt()) { readChar() }
    fun writeShortArray(array: ShortArray) { writeInt(array.size); array.forEach { writeShort(it) } }
    fun readShortArray(): ShortArray = ShortArray(readInt()) { readShort() }
}
