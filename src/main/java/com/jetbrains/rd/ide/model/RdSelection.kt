/*
 * Describes a selection as a start and an end position, each a DocOffsetAndVirtualModel. The
 * companion marshaller writes start then end and reads them back in that same order. The explicit
 * equals, hashCode and print replace the data-class versions and compare, hash and show both
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * #### Generation info:
 *  Class: [com.jetbrains.rd.ide.model.RdSelection]  
 *  Namespace: [com.jetbrains.rd.ide.model]
 */
data class RdSelection (
  val start: DocOffsetAndVirtualModel,
  val end: DocOffsetAndVirtualModel
) :
  IPrintable {
    
    companion object : IMarshaller<RdSelection> {
        override val _type: KClass<RdSelection> = RdSelection::class
        
        /**
         * Reads start before end to match write; both fields share one type, so a swapped order
         * would silently invert the selection instead of failing.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSelection  {
            val start = DocOffsetAndVirtualModel.read(ctx, buffer)
            val end = DocOffsetAndVirtualModel.read(ctx, buffer)
            return RdSelection(start, end)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSelection)  {
            DocOffsetAndVirtualModel.write(ctx, buffer, value.start)
            DocOffsetAndVirtualModel.write(ctx, buffer, value.end)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or a different runtime class makes this test true, so equals returns false.
        if (other?.let { it::class != this::class } != false) return false
        
        other as RdSelection
        
        if (start != other.start) return false
        if (end != other.end) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Start hash 1 and end hash 4 give (0*31+1)*31+4 = 35, so swapping start and end changes
        // the hash.
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSelection (")
        printer.indent {
            print("start = "); start.print(printer); println()
            print("end = "); end.print(printer); println()
        }
        printer.print(")")
    }
}
