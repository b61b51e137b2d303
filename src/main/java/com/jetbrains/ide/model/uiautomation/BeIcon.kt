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
 * Field-less bindable entity whose serialized form is just its RdId.
 */
class BeIcon (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeIcon> {
        override val _type: KClass<BeIcon> = BeIcon::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIcon  {
            // Mirrors write: the RdId is read, then attached to a new instance through withId.
            val _id = RdId.read(buffer)
            return BeIcon().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIcon)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeIcon (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeIcon   {
        // The clone is a new instance without the original's RdId.
        return BeIcon()
    }
}
