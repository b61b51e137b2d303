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
 * Bindable model with no fields; its companion marshaller handles the RdId and nothing else.
 */
class BeToolWindow (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeToolWindow> {
        override val _type: KClass<BeToolWindow> = BeToolWindow::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolWindow  {
            val _id = RdId.read(buffer)
            // The id is the first and only thing read, matching what write puts in the buffer.
            return BeToolWindow().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolWindow)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeToolWindow (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeToolWindow   {
        // A new instance; no id is copied.
        return BeToolWindow()
    }
}
