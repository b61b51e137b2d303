package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * Holds no fields: it serializes to zero bytes, all instances are equal, and the hash code is
 * always 0.
 */
class SummaryInfoItem : IPrintable {
    //companion
    
    companion object : IMarshaller<SummaryInfoItem> {
        override val _type: KClass<SummaryInfoItem> = SummaryInfoItem::class
        
        /**
         * Reads nothing, so the buffer position is left for the next value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SummaryInfoItem  {
            return SummaryInfoItem()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SummaryInfoItem)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SummaryInfoItem (")
        printer.indent {
        }
        printer.print(")")
    }
}
