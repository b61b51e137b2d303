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
 * Bindable model with no fields: its whole wire form is its RdId, which the companion below writes
 * and reads.
 */
class BeSplitControl (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeSplitControl> {
        override val _type: KClass<BeSplitControl> = BeSplitControl::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSplitControl  {
            val _id = RdId.read(buffer)
            // The id read first is attached here, so this instance carries the identity the writer
            // sent.
            return BeSplitControl().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSplitControl)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSplitControl (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSplitControl   {
        return BeSplitControl()
    }
}
