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
 * Bindable model with no fields. Serializing it sends only its RdId, so read and write must change
 * together.
 */
class BeBehaviorControl (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeBehaviorControl> {
        override val _type: KClass<BeBehaviorControl> = BeBehaviorControl::class
        
        /**
         * Consumes just the RdId written by write and assigns it to a new instance.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeBehaviorControl  {
            val _id = RdId.read(buffer)
            return BeBehaviorControl().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeBehaviorControl)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeBehaviorControl (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeBehaviorControl   {
        // The clone has no RdId of its own. No fields exist to copy deeply.
        return BeBehaviorControl()
    }
}
