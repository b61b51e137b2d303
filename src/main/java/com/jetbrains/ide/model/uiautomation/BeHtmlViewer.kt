package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * Bindable entity with no fields of its own. On the wire it is only its RdId.
 */
class BeHtmlViewer (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeHtmlViewer> {
        override val _type: KClass<BeHtmlViewer> = BeHtmlViewer::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeHtmlViewer  {
            // Reads exactly what write produced, namely the RdId, and attaches it to a new
            // instance with withId.
            val _id = RdId.read(buffer)
            return BeHtmlViewer().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeHtmlViewer)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeHtmlViewer (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeHtmlViewer   {
        // The clone is a fresh instance, and the original's RdId is not copied.
        return BeHtmlViewer()
    }
}
