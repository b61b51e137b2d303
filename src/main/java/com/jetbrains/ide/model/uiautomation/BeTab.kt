package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeTab (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTab> {
        override val _type: KClass<BeTab> = BeTab::class
        
        /**
         * Reads exactly what write emits, the RdId alone; a field added to the class must be read
         * and written here in the same order.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTab  {
            val _id = RdId.read(buffer)
            return BeTab().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTab)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTab (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTab   {
        // The copy is a new instance and does not take the original's RdId.
        return BeTab()
    }
}
