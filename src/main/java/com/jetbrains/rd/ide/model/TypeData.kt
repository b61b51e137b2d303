/*
 * Describes one typed character: the character, whether it terminates completion, an int timestamp
 * and a long type time. The companion marshaller serializes these four fields in a fixed order
 * (char, boolean, int, long) and reads them back in that same order. Equality compares all four
 * fields, and the hash folds them with a multiplier of 31.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class TypeData (
    val typedChar: Char,
    val isCompletionTerminator: Boolean,
    val timestamp: Int,
    val typeTime: Long
) : IPrintable {
    //companion
    
    companion object : IMarshaller<TypeData> {
        override val _type: KClass<TypeData> = TypeData::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TypeData  {
            // Each read consumes a fixed-width value of a different type, so this sequence must
            // match `write` exactly. Any shift misaligns every later field.
            val typedChar = buffer.readChar()
            val isCompletionTerminator = buffer.readBool()
            val timestamp = buffer.readInt()
            val typeTime = buffer.readLong()
            return TypeData(typedChar, isCompletionTerminator, timestamp, typeTime)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TypeData)  {
            buffer.writeChar(value.typedChar)
            buffer.writeBool(value.isCompletionTerminator)
            buffer.writeInt(value.timestamp)
            buffer.writeLong(value.typeTime)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can compare equal; after this check the cast on the
        // next statement cannot fail.
        if (other == null || other::class != this::class) return false
        
        other as TypeData
        
        if (typedChar != other.typedChar) return false
        if (isCompletionTerminator != other.isCompletionTerminator) return false
        if (timestamp != other.timestamp) return false
        if (typeTime != other.typeTime) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Example: 'a' (97), false (JVM hash 1237), timestamp 2 and typeTime 0 give
        // ((97*31+1237)*31+2)*31+0 = 4078546. Larger inputs wrap around in Int arithmetic.
        __r = __r*31 + typedChar.hashCode()
        __r = __r*31 + isCompletionTerminator.hashCode()
        __r = __r*31 + timestamp.hashCode()
        // `Long.hashCode` folds the high and low 32 bits together, so the long contributes through
        // its XOR-folded value.
        __r = __r*31 + typeTime.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TypeData (")
        printer.indent {
            print("typedChar = "); typedChar.print(printer); println()
            print("isCompletionTerminator = "); isCompletionTerminator.print(printer); println()
            print("timestamp = "); timestamp.print(printer); println()
            print("typeTime = "); typeTime.print(printer); println()
        }
        printer.print(")")
    }
}
