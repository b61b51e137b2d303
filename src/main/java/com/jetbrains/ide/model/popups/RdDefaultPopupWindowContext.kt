/*
 * Models a popup window context that carries no data. Its marshaller writes nothing, and `read`
 * just builds a new instance. As a result, every instance is equal to every other, hashes to 0 and
 * prints as an empty block.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDefaultPopupWindowContext (
    
) : RdPopupWindowContextBase() {
    //companion
    
    companion object : IMarshaller<RdDefaultPopupWindowContext> {
        override val _type: KClass<RdDefaultPopupWindowContext> = RdDefaultPopupWindowContext::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDefaultPopupWindowContext  {
            // No bytes are consumed here because `write` emits none; both sides must keep this
            // empty layout.
            return RdDefaultPopupWindowContext()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDefaultPopupWindowContext)  {
        }
        
        
    }
    
    
    
    //methods
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an instance of any subclass never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as RdDefaultPopupWindowContext
        
        
        return true
    }
    override fun hashCode(): Int  {
        // A constant 0 is consistent with `equals`, which treats all instances as equal.
        var __r = 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDefaultPopupWindowContext (")
        printer.print(")")
    }
    override fun toString(): String  {
        // `singleLine` makes `toString` produce the same text as `print` but on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    
}
