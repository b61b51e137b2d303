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
 * No fields of its own; the RdId is all that is marshalled.
 */
class BeTooltip (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTooltip> {
        override val _type: KClass<BeTooltip> = BeTooltip::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTooltip  {
            val _id = RdId.read(buffer)
            return BeTooltip().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTooltip)  {
            // The only bytes this type contributes are its RdId, and read consumes exactly that.
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTooltip (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTooltip   {
        // The clone does not carry over the RdId.
        return BeTooltip()
    }
}
