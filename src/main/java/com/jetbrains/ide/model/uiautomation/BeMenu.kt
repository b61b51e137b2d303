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
 * Bindable entity with no fields. It travels as its RdId only.
 */
class BeMenu (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeMenu> {
        override val _type: KClass<BeMenu> = BeMenu::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMenu  {
            // Symmetric with write: the RdId is read, then attached to a new instance via withId.
            val _id = RdId.read(buffer)
            return BeMenu().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMenu)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMenu (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMenu   {
        // The clone is fresh and does not get the original's RdId.
        return BeMenu()
    }
}
