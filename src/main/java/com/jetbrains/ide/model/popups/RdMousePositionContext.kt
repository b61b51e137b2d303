/*
 * A fieldless popup context. Marshalling writes and reads zero bytes, and equals and hashCode
 * treat every instance of this exact class as one value.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdMousePositionContext : RdPopupWindowContextBase()
{
    companion object : IMarshaller<RdMousePositionContext> {
        override val _type: KClass<RdMousePositionContext> = RdMousePositionContext::class
        
        /**
         * Reads nothing from the buffer, matching write, which emits nothing.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMousePositionContext  {
            return RdMousePositionContext()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMousePositionContext)  {
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The class must match exactly, so a subclass instance is never equal.
        if (other == null || other::class != this::class) return false
        
        other as RdMousePositionContext
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The hash is always 0, consistent with all instances being equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMousePositionContext (")
        printer.print(")")
    }
}
