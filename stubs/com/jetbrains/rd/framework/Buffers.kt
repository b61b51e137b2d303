// Stand-in for the rd library's buffer helper functions: booleans, enums, nullables, lists, arrays, guids and void.
package com.jetbrains.rd.framework

import java.util.UUID

fun AbstractBuffer.readBool(): Boolean = readBoolean()
fun AbstractBuffer.writeBool(value: Boolean) = writeBoolean(value)

fun AbstractBuffer.readVoid() {}
fun AbstractBuffer.writeVoid(@Suppress("UNUSED_PARAMETER") value: Unit) {}

inline fun <reified T : Enum<T>> AbstractBuffer.readEnum(): T = enumValues<T>()[readInt()]
fun <T : Enum<T>> AbstractBuffer.writeEnum(value: T) = writeInt(value.ordinal)

inline fun <T> AbstractBuffer.readNullable(inner: () -> T): T? = if (readBoolean()) inner() else null
inline fun <T> AbstractBuffer.writeNullable(value: T?, inner: (T) -> Unit) {
    if (value == null) writeBoolean(false)
    else { writeBoolean(true); inner(value) }
}

inline fun <T> AbstractBuffer.readList(inner: () -> T): List<T> {
    val n = readInt()
    val res = ArrayList<T>(n)
    for (i in 0 until n) res.add(inner())
    return res
}
inline fun <T> AbstractBuffer.writeList(value: List<T>, inner: (T) -> Unit) {
    writeInt(value.size)
    for (v in value) inner(v)
}

inline fun <reified T> AbstractBuffer.readArray(inner: () -> T): Array<T> = Array(readInt()) { inner() }
inline fun <T> AbstractBuffer.writeArray(value: Array<T>, inner: (T) -> Unit) {
    writeInt(value.size)
    for (v in value) inner(v)
}

fun AbstractBuffer.readGuid(): UUID = UUID(readLong(), readLong())
fun AbstractBuffer.writeGuid(value: UUID) { writeLong(value.mostSignificantBits); writeLong(value.leastSignificantBits) }
