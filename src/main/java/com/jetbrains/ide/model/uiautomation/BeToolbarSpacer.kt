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
 * Field-less bindable model: its wire form is its RdId, and its printed form is an empty body.
 */
class BeToolbarSpacer (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeToolbarSpacer> {
        override val _type: KClass<BeToolbarSpacer> = BeToolbarSpacer::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolbarSpacer  {
            val _id = RdId.read(buffer)
            // Attaching the id read from the buffer gives this instance the identity the other
            // side wrote.
            return BeToolbarSpacer().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolbarSpacer)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeToolbarSpacer (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeToolbarSpacer   {
        // The copy has no id.
        return BeToolbarSpacer()
    }
}
