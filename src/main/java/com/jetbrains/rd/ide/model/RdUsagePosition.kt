/*
 * Carries one usage location (a line and column, two pairs of integer offsets and a document
 * moniker string) across an rd protocol connection. The companion marshaller writes the six
 * integers in declaration order and then the moniker, and read takes them back in exactly that
 * order, so both sides must change together. When the serialization context has a
 * "UsagesInternScope" intern root, the moniker goes through it as an id instead of a repeated
 * string. equals, hashCode and print each walk all seven properties.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUsagePosition (
    val line: Int,
    val column: Int,
    val occurrenceRangeStartOffset: Int,
    val occurrenceRangeEndOffset: Int,
    val startOffset: Int,
    val endOffset: Int,
    val documentMoniker: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdUsagePosition> {
        /**
         * Reports the class this marshaller reads and writes.
         */
        override val _type: KClass<RdUsagePosition> = RdUsagePosition::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsagePosition  {
            // The six ints are read in the same order that write emits them, and reordering either
            // side shifts every later value, including the moniker.
            val line = buffer.readInt()
            val column = buffer.readInt()
            val occurrenceRangeStartOffset = buffer.readInt()
            val occurrenceRangeEndOffset = buffer.readInt()
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            // Document monikers are interned when the scope is registered, otherwise sent as plain strings
            val documentMoniker = run {
                // Whether an intern id is on the wire depends only on this lookup, so writer and
                // reader must agree on registering the scope. Otherwise one side reads an id where
                // a string was written, or the reverse.
                val intern = ctx.internRoots["UsagesInternScope"]
                if (intern != null) {
                    val id = buffer.readInternId()
                    // An invalid id means the writer could not intern the value and put the plain
                    // string right after the id, so that string is read here instead of being
                    // looked up.
                    if (id.isValid) intern.unIntern(id) as String
                    else buffer.readString()
                } else {
                    buffer.readString()
                }
            }
            // Constructor arguments follow the same order in which the values were read.
            return RdUsagePosition(line, column, occurrenceRangeStartOffset, occurrenceRangeEndOffset, startOffset, endOffset, documentMoniker)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsagePosition)  {
            buffer.writeInt(value.line)
            buffer.writeInt(value.column)
            buffer.writeInt(value.occurrenceRangeStartOffset)
            buffer.writeInt(value.occurrenceRangeEndOffset)
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            run {
                val intern = ctx.internRoots["UsagesInternScope"]
                if (intern != null) {
                    // The id is always written, valid or not, because read always takes an id
                    // first whenever the scope exists.
                    val id = intern.intern(value.documentMoniker)
                    buffer.writeInternId(id)
                    // The raw string follows only when interning gave no valid id, which matches
                    // the fallback branch in read.
                    if (!id.isValid) buffer.writeString(value.documentMoniker)
                } else {
                    buffer.writeString(value.documentMoniker)
                }
            }
        }
    }
    //equals trivial
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        
        if ((other == null) || (other::class != this::class)) return false
        other as RdUsagePosition
        
        // All seven properties must match, and the moniker is compared by string content.
        if (line != other.line) return false
        if (column != other.column) return false
        if (occurrenceRangeStartOffset != other.occurrenceRangeStartOffset) return false
        if (occurrenceRangeEndOffset != other.occurrenceRangeEndOffset) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        if (documentMoniker != other.documentMoniker) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + line.hashCode()
        __r = __r*31 + column.hashCode()
        __r = __r*31 + occurrenceRangeStartOffset.hashCode()
        __r = __r*31 + occurrenceRangeEndOffset.hashCode()
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + documentMoniker.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsagePosition (")
        // Each property goes on its own indented line between the header and the closing
        // parenthesis.
        printer.indent {
            print("line = "); line.print(printer); println()
            print("column = "); column.print(printer); println()
            print("occurrenceRangeStartOffset = "); occurrenceRangeStartOffset.print(printer); println()
            print("occurrenceRangeEndOffset = "); occurrenceRangeEndOffset.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("documentMoniker = "); documentMoniker.print(printer); println()
        }
        printer.print(")")
    }
}
