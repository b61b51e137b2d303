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
 * Field-less bindable entity that travels as its RdId alone.
 */
class BeNotification (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeNotification> {
        override val _type: KClass<BeNotification> = BeNotification::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeNotification  {
            // Symmetric with write: the RdId is read first, then attached to a new instance
            // through withId.
            val _id = RdId.read(buffer)
            return BeNotification().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeNotification)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeNotification (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeNotification   {
        // The clone is fresh, and the original's RdId is not copied.
        return BeNotification()
    }
}
