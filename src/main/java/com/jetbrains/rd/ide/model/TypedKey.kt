/*
 * Holds one typed character with a completion-terminator flag, a long typetime and the timestamp
 * inherited from Operation. It gives these four fields value equality, hashing, a pretty-printed
 * form and a binary format through its companion marshaller. The companion's read and write must
 * use the same field order: timestamp, then char, bool, long.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TypedKey (
    val char: Char,
    val isCompletionTerminator: Boolean,
    val typetime: Long,
    timestamp: Int
) : Operation((timestamp)) {

    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact runtime classes are compared rather than using an is-check, so an instance of a
        // subclass never equals a TypedKey, even with identical fields.
        if (other?.let { it::class } != this::class) return false

        other as TypedKey

        if (char != other.char) return false
        if (isCompletionTerminator != other.isCompletionTerminator) return false
        if (typetime != other.typetime) return false
        // timestamp belongs to Operation, so two keys with the same char, flag and typetime but
        // different timestamps are unequal.
        if (timestamp != other.timestamp) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // The same four fields as equals feed the hash, so equal keys hash equally; each step
        // multiplies by 31 and adds the next field's hash, and Int overflow simply wraps.
        __r = __r*31 + char.hashCode()
        __r = __r*31 + isCompletionTerminator.hashCode()
        __r = __r*31 + typetime.hashCode()
        __r = __r*31 + timestamp.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TypedKey (")
        printer.indent {
            print("char = "); char.print(printer); println()
            print("isCompletionTerminator = "); isCompletionTerminator.print(printer); println()
            print("typetime = "); typetime.print(printer); println()
            print("timestamp = "); timestamp.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The single-line printer flattens the indented block from print into one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()

    companion object : IMarshaller<TypedKey> {
        override val _type: KClass<TypedKey> = TypedKey::class

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TypedKey  {
            // timestamp comes first because write puts it first; changing the order on only one
            // side shifts every later field and corrupts the result.
            val timestamp_ = buffer.readInt()
            val char = buffer.readChar()
            val isCompletionTerminator = buffer.readBool()
            val typetime = buffer.readLong()
            return TypedKey(char, isCompletionTerminator, typetime, timestamp_)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TypedKey)  {
            // The order here must stay identical to read: Int, Char, Bool, Long.
            buffer.writeInt(value.timestamp)
            buffer.writeChar(value.char)
            buffer.writeBool(value.isCompletionTerminator)
            buffer.writeLong(value.typetime)
        }
    }
}
