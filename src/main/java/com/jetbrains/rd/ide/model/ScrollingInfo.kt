/*
 * Pairs a scroll mode with an optional document offset and serializes them for the rd framework
 * through the companion marshaller. write emits the kind and then the nullable offset, and read
 * consumes them in that same order. Printing, equality and hashing all cover exactly these two
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

data class ScrollingInfo (
    val kind: ScrollKind,
    val docOffset: Int?
) : com.jetbrains.rd.util.string.IPrintable {

    companion object : IMarshaller<ScrollingInfo> {
        override val _type = ScrollingInfo::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ScrollingInfo = ScrollingInfo(
            buffer.readEnum<ScrollKind>(),
            buffer.readNullable { buffer.readInt() }
        )
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ScrollingInfo)  {
            buffer.writeEnum(value.kind)
            // A null offset is passed to writeNullable rather than writeInt, and read restores it
            // as null through readNullable.
            buffer.writeNullable(value.docOffset) { buffer.writeInt(it) }
        }
        
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("ScrollingInfo (")
        printer.indent {
            print("kind = "); kind.print(printer); println()
            print("docOffset = "); docOffset.print(printer); println()
        }
        printer.print(")")
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Matching on the exact runtime class means only another ScrollingInfo can be equal.
        if (other == null || other::class != this::class) return false
        
        other as ScrollingInfo
        
        if (kind != other.kind) return false
        if (docOffset != other.docOffset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + kind.hashCode()
        // A null offset adds 0, so for a null offset the result is just kind.hashCode() times 31.
        __r = __r*31 + if (docOffset != null) docOffset.hashCode() else 0
        return __r
    }
    
}
