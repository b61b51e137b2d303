/*
 * Carries write-lock holder data over an rd protocol connection as two lists: the distinct holders
 * and a sequence of ints. The companion marshaller writes both lists and reads them back in the
 * same fixed order. Equality, hashing and pretty-printing each use both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class WriteLockInfo (
    val uniqueHolders: List<WriteLockHolderToIndex>,
    val holdersSequence: List<Int>
) : IPrintable {
    companion object : IMarshaller<WriteLockInfo> {
        override val _type: KClass<WriteLockInfo> = WriteLockInfo::class

        /**
         * Fields are read in the same order write emits them, holders first and then ints, so
         * changing either order misaligns the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WriteLockInfo  {
            val uniqueHolders = buffer.readList { WriteLockHolderToIndex.read(ctx, buffer) }
            val holdersSequence = buffer.readList { buffer.readInt() }
            return WriteLockInfo(uniqueHolders, holdersSequence)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WriteLockInfo)  {
            buffer.writeList(value.uniqueHolders) { v -> WriteLockHolderToIndex.write(ctx, buffer, v) }
            buffer.writeList(value.holdersSequence) { v -> buffer.writeInt(v) }
        }


    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Null or an object of another runtime class is never equal.
        if (other == null || other::class != this::class) return false

        other as WriteLockInfo

        if (uniqueHolders != other.uniqueHolders) return false
        if (holdersSequence != other.holdersSequence) return false

        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Order-dependent mix: if the list hashes are 1 and 2, the result is (0*31+1)*31+2 = 33.
        __r = __r*31 + uniqueHolders.hashCode()
        __r = __r*31 + holdersSequence.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("WriteLockInfo (")
        printer.indent {
            print("uniqueHolders = "); uniqueHolders.print(printer); println()
            print("holdersSequence = "); holdersSequence.print(printer); println()
        }
        // No newline after the closing parenthesis, so the caller controls what follows.
        printer.print(")")
    }
}
