/*
 * Describes a popup context tied to a document offset and lets the rd framework marshal it. The
 * companion's write puts docOffset on the buffer as one Int, and read rebuilds an instance from
 * that Int, so the two must keep the same field order. Equality and hashing depend only on
 * docOffset.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdGutterMarkPopupWindowContext (
    val docOffset: Int
) : RdPopupWindowContextBase()
{
    companion object : IMarshaller<RdGutterMarkPopupWindowContext> {
        override val _type: KClass<RdGutterMarkPopupWindowContext> = RdGutterMarkPopupWindowContext::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdGutterMarkPopupWindowContext  {
            // The only value read, matching the single Int that write emits.
            val docOffset = buffer.readInt()
            return RdGutterMarkPopupWindowContext(docOffset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdGutterMarkPopupWindowContext)  {
            buffer.writeInt(value.docOffset)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class comparison rather than an is-check, so an instance never equals a
        // subclass instance even when docOffset matches.
        if (other == null || other::class != this::class) return false
        
        other as RdGutterMarkPopupWindowContext
        
        if (docOffset != other.docOffset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the hash starts at 0, it is just docOffset's hash. For example, docOffset 7
        // gives 0*31+7 = 7.
        __r = __r*31 + docOffset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdGutterMarkPopupWindowContext (")
        printer.indent {
            print("docOffset = "); docOffset.print(printer); println()
        }
        printer.print(")")
    }
}
