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
 * Wrapper with no fields of its own; its wire form is just the RdId, so read and write must change
 * together if a field is ever added.
 */
class BeRunDashboardComponentWrapper (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeRunDashboardComponentWrapper> {
        override val _type: KClass<BeRunDashboardComponentWrapper> = BeRunDashboardComponentWrapper::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeRunDashboardComponentWrapper  {
            val _id = RdId.read(buffer)
            return BeRunDashboardComponentWrapper().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeRunDashboardComponentWrapper)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeRunDashboardComponentWrapper (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeRunDashboardComponentWrapper   {
        // The clone is a new instance with no RdId; nothing else is held, so nothing else is
        // copied.
        return BeRunDashboardComponentWrapper()
    }
}
