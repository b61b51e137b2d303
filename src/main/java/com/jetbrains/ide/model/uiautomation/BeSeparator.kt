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
 * Separator with no fields of its own; its wire form is the RdId alone.
 */
class BeSeparator (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeSeparator> {
        override val _type: KClass<BeSeparator> = BeSeparator::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSeparator  {
            val _id = RdId.read(buffer)
            return BeSeparator().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSeparator)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSeparator (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSeparator   {
        // The copy is id-less; read is the only path here that attaches an RdId.
        return BeSeparator()
    }
}
