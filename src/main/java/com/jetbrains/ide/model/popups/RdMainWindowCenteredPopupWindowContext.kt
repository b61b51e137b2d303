/*
 * Marks a popup placed at the center of the main window. The class has no fields, so the companion
 * marshaller writes nothing and read returns a fresh instance without touching the buffer.
 * Equality and hashing treat every instance of this exact class as the same value.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

// Popup context that is positioned in the center of the Main Window.
class RdMainWindowCenteredPopupWindowContext : RdPopupWindowContextBase()
{
    companion object : IMarshaller<RdMainWindowCenteredPopupWindowContext> {
        override val _type: KClass<RdMainWindowCenteredPopupWindowContext> = RdMainWindowCenteredPopupWindowContext::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMainWindowCenteredPopupWindowContext  {
            return RdMainWindowCenteredPopupWindowContext()
        }
        
        /**
         * Writes no bytes. Read must likewise consume none, or later values in the stream would be
         * read from the wrong position.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMainWindowCenteredPopupWindowContext)  {
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // With no fields to compare, any two instances of exactly this class are equal.
        if (other == null || other::class != this::class) return false
        
        other as RdMainWindowCenteredPopupWindowContext
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The hash is always 0, which keeps it consistent with equals treating all instances
        // alike.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdMainWindowCenteredPopupWindowContext (")
        printer.print(")")
    }
}
