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
 * Spacer with no fields of its own; on the wire it is only its RdId.
 */
class BeSpacer (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeSpacer> {
        override val _type: KClass<BeSpacer> = BeSpacer::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSpacer  {
            val _id = RdId.read(buffer)
            return BeSpacer().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSpacer)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSpacer (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSpacer   {
        // A new instance without an RdId; there is no state to copy.
        return BeSpacer()
    }
}
