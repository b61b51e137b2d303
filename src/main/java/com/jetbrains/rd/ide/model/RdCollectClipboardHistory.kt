/*
 * Carries a single integer, lastKnownId, as a clipboard change that is sent without any RdId. The
 * companion marshaller writes exactly one Int, and read takes exactly one back. hashCode, equals,
 * print and toString all derive from that one field, and toString reuses print through a
 * single-line printer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdCollectClipboardHistory(
    val lastKnownId: Int
) : RdClipboardChange() {
    companion object : IMarshaller<RdCollectClipboardHistory> {
        override val _type: KClass<RdCollectClipboardHistory> = RdCollectClipboardHistory::class
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) : RdCollectClipboardHistory  {
            val lastKnownId = buffer.readInt()
            val res = RdCollectClipboardHistory(lastKnownId)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCollectClipboardHistory) {
            buffer.writeInt(value.lastKnownId)
        }
    }
    
    
    //hash code trait
    override fun hashCode() : Int  {
        var __r = 0
        // Starting from 0, the result is just the Int's own hash, which is the value itself, so a
        // lastKnownId of 42 gives 42.
        __r = __r*31 + lastKnownId.hashCode()
        return __r
    }
    //equals trait
    override fun equals(other: Any?) : Boolean  {
        if (this === other) return true
        // Comparing exact classes means an object of any other class, even another
        // RdClipboardChange, is never equal.
        if (other == null || other::class != this::class) return false
        
        other as RdCollectClipboardHistory
        
        if (lastKnownId != other.lastKnownId) return false
        
        return true
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdCollectClipboardHistory (")
        printer.indent {
            print("lastKnownId = "); lastKnownId.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString() : String  {
        // singleLine keeps the printer output on one line, so toString gives a compact form of the
        // same text that print produces.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
