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
 * Bindable model with no fields. Only its RdId goes over the wire, so read and write must stay a
 * matching pair.
 */
class BeBalloon (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeBalloon> {
        override val _type: KClass<BeBalloon> = BeBalloon::class
        
        /**
         * Consumes nothing but the RdId and attaches it to a fresh instance.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBalloon  {
            val _id = RdId.read(buffer)
            return BeBalloon().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBalloon)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeBalloon (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeBalloon   {
        // The clone carries no RdId. Only the id is ever serialized, and nothing else needs
        // copying.
        return BeBalloon()
    }
}
