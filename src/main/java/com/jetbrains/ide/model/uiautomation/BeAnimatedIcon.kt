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
 * Has no fields besides its id, so its wire form is just the RdId.
 */
class BeAnimatedIcon (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeAnimatedIcon> {
        override val _type: KClass<BeAnimatedIcon> = BeAnimatedIcon::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeAnimatedIcon  {
            val _id = RdId.read(buffer)
            // withId gives the object the sender's id, so both sides refer to the same entity.
            return BeAnimatedIcon().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAnimatedIcon)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints no fields, because there are none.
        printer.println("BeAnimatedIcon (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeAnimatedIcon   {
        // The clone is a new instance and does not copy the id.
        return BeAnimatedIcon()
    }
}
