// Stand-in for the rd library's FrameworkMarshallers: marshallers of the primitive types, strings, arrays and enums.
package com.jetbrains.rd.framework

import java.util.UUID

object FrameworkMarshallers {
    fun <T : Any> create(reader: (AbstractBuffer) -> T, writer: (AbstractBuffer, T) -> Unit, predefinedId: Int? = null, type: kotlin.reflect.KClass<*>): UniversalMarshaller<T> =
        UniversalMarshaller(type, { _, b -> reader(b) }, { _, b, v -> writer(b, v) }, predefinedId)

    val Byte: UniversalMarshaller<kotlin.Byte> = create({ it.readByte() }, { b, v -> b.writeByte(v) }, 1, kotlin.Byte::class)
    val Short: UniversalMarshaller<kotlin.Short> = create({ it.readShort() }, { b, v -> b.writeShort(v) }, 2, kotlin.Short::class)
    val Int: UniversalMarshaller<kotlin.Int> = create({ it.readInt() }, { b, v -> b.writeInt(v) }, 3, kotlin.Int::class)
    val Long: UniversalMarshaller<kotlin.Long> = create({ it.readLong() }, { b, v -> b.writeLong(v) }, 4, kotlin.Long::class)
    val Float: UniversalMarshaller<kotlin.Float> = create({ it.readFloat() }, { b, v -> b.writeFloat(v) }, 5, kotlin.Float::class)
    val Double: UniversalMarshaller<kotlin.Double> = create({ it.readDouble() }, { b, v -> b.writeDouble(v) }, 6, kotlin.Double::class)
    val Char: UniversalMarshaller<kotlin.Char> = create({ it.readChar() }, { b, v -> b.writeChar(v) }, 7, kotlin.Char::class)
    val Bool: UniversalMarshaller<Boolean> = create({ it.readBoolean() }, { b, v -> b.writeBoolean(v) }, 8, Boolean::class)
    val Void: UniversalMarshaller<Unit> = create({ }, { _, _ -> }, 9, Unit::class)
    val String: UniversalMarshaller<kotlin.String> = create({ it.readString() }, { b, v -> b.writeString(v) }, 10, kotlin.String::class)
    val Guid: UniversalMarshaller<UUID> = create({ it.readGuid() }, { b, v -> b.writeGuid(v) }, 11, UUID::class)
    val ByteArray: UniversalMarshaller<kotlin.ByteArray> = create({ it.readByteArray() }, { b, v -> b.writeByteArray(v) }, 12, kotlin.ByteArray::class)
    val IntArray: UniversalMarshaller<kotlin.IntArray> = create({ it.readIntArray() }, { b, v -> b.writeIntArray(v) }, 13, kotlin.IntArray::class)
    val LongArray: UniversalMarshaller<kotlin.LongArray> = create({ it.readLongArray() }, { b, v -> b.writeLongArray(v) }, 14, kotlin.LongArray::class)
    val BooleanArray: UniversalMarshaller<kotlin.BooleanArray> = create({ it.readBooleanArray() }, { b, v -> b.writeBooleanArray(v) }, 15, kotlin.BooleanArray::class)

    /** Lower-case spellings used by some callers. */
    val bool: UniversalMarshaller<Boolean> @JvmName("boolLowerCase") get() = Bool
    val void: UniversalMarshaller<Unit> @JvmName("voidLowerCase") get() = Void

    inline fun <reified T : Enum<T>> enum(): UniversalMarshaller<T> =
        UniversalMarshaller(T::class, { _, b -> b.readEnum<T>() }, { _, b, v -> b.writeEnum(v) })

    val all: List<UniversalMarshaller<*>> get() = listOf(Byte, Short, Int, Long, Float, Double, Char, Bool, Void, String, Guid, ByteArray, IntArray, LongArray, BooleanArray)
}
